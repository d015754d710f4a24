/*
 * Holds four string filters for listing runners. A chainable builder sets them, and build seals
 * them into an immutable record.
 */
package org.ixratro.poomjobs.api;

/**
 * Unlike the job listing request, each filter here is a single string rather than a list, and no
 * account id is carried.
 */
public record RunnerCollectionGetRequest(String range, String nameCompetency, String categoryCompetency, String runtimeStatus) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String range;
        private String nameCompetency;
        private String categoryCompetency;
        private String runtimeStatus;

        public Builder range(String range) {
            this.range = range;
            return this;
        }

        public Builder nameCompetency(String nameCompetency) {
            this.nameCompetency = nameCompetency;
            return this;
        }

        public Builder categoryCompetency(String categoryCompetency) {
            this.categoryCompetency = categoryCompetency;
            return this;
        }

        public Builder runtimeStatus(String runtimeStatus) {
            this.runtimeStatus = runtimeStatus;
            return this;
        }

        /**
         * Filters never set are passed on as null, and no value is checked or parsed here.
         */
        public RunnerCollectionGetRequest build() {
            return new RunnerCollectionGetRequest(this.range, this.nameCompetency, this.categoryCompetency, this.runtimeStatus);
        }
    }
}
