/*
 * Carries the six query inputs of a job listing as one immutable record. A fluent builder fills
 * it: each setter stores one value and returns the same builder so calls can be chained, and build
 * freezes the current values into a new record.
 */
package org.ixratro.poomjobs.api;

import java.util.List;

public record JobCollectionGetRequest(String range, List<String> names, String category, String runStatus, String exitStatus, String accountId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String range;
        private List<String> names;
        private String category;
        private String runStatus;
        private String exitStatus;
        private String accountId;

        public Builder range(String range) {
            this.range = range;
            return this;
        }

        /**
         * The list is kept by reference, not copied, so later changes the caller makes to it show
         * in every record already built from it.
         */
        public Builder names(List<String> names) {
            this.names = names;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder runStatus(String runStatus) {
            this.runStatus = runStatus;
            return this;
        }

        public Builder exitStatus(String exitStatus) {
            this.exitStatus = exitStatus;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Fields never set stay null. build does no checks and can be called again to produce more
         * records from the same builder.
         */
        public JobCollectionGetRequest build() {
            return new JobCollectionGetRequest(this.range, this.names, this.category, this.runStatus, this.exitStatus, this.accountId);
        }
    }
}
