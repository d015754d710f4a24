/*
 * Wraps the three outcomes of a single-job read in one record: a found Job in the Status200 slot,
 * or an Error in either of the other two. The builder fills the slots one at a time and leaves the
 * rest null.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.jobresourcegetresponse.Status200;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status404;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status500;

public record JobResourceGetResponse(Status200 status200, Status404 status404, Status500 status500) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Status200 status200;
        private Status404 status404;
        private Status500 status500;

        public Builder status200(Status200 status200) {
            this.status200 = status200;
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
         * Nothing checks that exactly one slot is set, so readers must test each slot for null.
         */
        public JobResourceGetResponse build() {
            return new JobResourceGetResponse(this.status200, this.status404, this.status500);
        }
    }
}
