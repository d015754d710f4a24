/*
 * Holds the result of the running-job put call as two nullable slots, one per outcome type, filled
 * through a chainable builder.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.runningjobputresponse.Status201;
import org.ixratro.poomjobs.api.runningjobputresponse.Status409;

/**
 * Nothing here requires exactly one of the two slots to be set.
 */
public record RunningJobPutResponse(Status201 status201, Status409 status409) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Status201 status201;
        private Status409 status409;

        public Builder status201(Status201 status201) {
            this.status201 = status201;
            return this;
        }

        public Builder status409(Status409 status409) {
            this.status409 = status409;
            return this;
        }

        public RunningJobPutResponse build() {
            return new RunningJobPutResponse(this.status201, this.status409);
        }
    }
}
