/*
 * Pairs a runner status change with the id of the runner it applies to. A chainable builder
 * gathers the two values, and build fixes them into a record.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.types.RunnerStatusData;

public record RunnerPatchRequest(RunnerStatusData payload, String runnerId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private RunnerStatusData payload;
        private String runnerId;

        public Builder payload(RunnerStatusData payload) {
            this.payload = payload;
            return this;
        }

        public Builder runnerId(String runnerId) {
            this.runnerId = runnerId;
            return this;
        }

        /**
         * Either field is null if its setter was never called.
         */
        public RunnerPatchRequest build() {
            return new RunnerPatchRequest(this.payload, this.runnerId);
        }
    }
}
