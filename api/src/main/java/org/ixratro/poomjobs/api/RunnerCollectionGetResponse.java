/*
 * Collects the outcomes of a runner listing in four nullable slots. Two slots hold a list of
 * runners with two range strings, one holds an Error with the same range strings, and one holds
 * only an Error.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status200;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status206;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status416;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status500;

/**
 * Compared with the job listing response, this record has no Status404 slot. A chainable builder
 * fills the slots one at a time.
 */
public record RunnerCollectionGetResponse(Status200 status200, Status206 status206, Status416 status416, Status500 status500) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Status200 status200;
        private Status206 status206;
        private Status416 status416;
        private Status500 status500;

        public Builder status200(Status200 status200) {
            this.status200 = status200;
            return this;
        }

        public Builder status206(Status206 status206) {
            this.status206 = status206;
            return this;
        }

        public Builder status416(Status416 status416) {
            this.status416 = status416;
            return this;
        }

        public Builder status500(Status500 status500) {
            this.status500 = status500;
            return this;
        }

        /**
         * Slots left unset are null, and the builder does not check how many were filled.
         */
        public RunnerCollectionGetResponse build() {
            return new RunnerCollectionGetResponse(this.status200, this.status206, this.status416, this.status500);
        }
    }
}
