/*
 * Identifies one runner by id for a single-runner read. The builder's only setter stores the id,
 * which stays null if never set.
 */
package org.ixratro.poomjobs.api;

public record RunnerGetRequest(String runnerId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String runnerId;

        public Builder runnerId(String runnerId) {
            this.runnerId = runnerId;
            return this;
        }

        public RunnerGetRequest build() {
            return new RunnerGetRequest(this.runnerId);
        }
    }
}
