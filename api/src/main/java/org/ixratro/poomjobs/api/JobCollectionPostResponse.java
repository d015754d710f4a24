/*
 * Holds the outcome of a job-creation call as four nullable slots, one per outcome type. A builder
 * fills them, with each setter storing one slot and returning the builder for chaining.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status201;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status400;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status404;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status500;

/**
 * Only the Status201 slot carries a location string. The other three slots each wrap an Error
 * payload.
 */
public record JobCollectionPostResponse(Status201 status201, Status400 status400, Status404 status404, Status500 status500) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Status201 status201;
        private Status400 status400;
        private Status404 status404;
        private Status500 status500;

        public Builder status201(Status201 status201) {
            this.status201 = status201;
            return this;
        }

        public Builder status400(Status400 status400) {
            this.status400 = status400;
            return this;
        }

        public Builder status404(Status404 status404) {
            this.status404 = status404;
            return this;
        }

        public Builder status500(Status500 status500) {
            this.status500 = status500;
            return this;
        }

        /**
         * Slots that were never set come through as null, and nothing here stops more than one
         * from being set.
         */
        public JobCollectionPostResponse build() {
            return new JobCollectionPostResponse(this.status201, this.status400, this.status404, this.status500);
        }
    }
}
