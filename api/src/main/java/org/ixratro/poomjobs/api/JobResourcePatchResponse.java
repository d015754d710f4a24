/*
 * Describes how a job update turned out, with one nullable slot per outcome type. The Status200
 * slot holds the updated Job, and each of the three other slots holds an Error.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.jobresourcepatchresponse.Status200;
import org.ixratro.poomjobs.api.jobresourcepatchresponse.Status400;
import org.ixratro.poomjobs.api.jobresourcepatchresponse.Status404;
import org.ixratro.poomjobs.api.jobresourcepatchresponse.Status500;

/**
 * The builder sets the slots one at a time. Because each slot has its own type, a value cannot
 * land in the wrong slot.
 */
public record JobResourcePatchResponse(Status200 status200, Status400 status400, Status404 status404, Status500 status500) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Status200 status200;
        private Status400 status400;
        private Status404 status404;
        private Status500 status500;

        public Builder status200(Status200 status200) {
            this.status200 = status200;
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
         * Unset slots are null in the result, and each call builds a fresh record.
         */
        public JobResourcePatchResponse build() {
            return new JobResourcePatchResponse(this.status200, this.status400, this.status404, this.status500);
        }
    }
}
