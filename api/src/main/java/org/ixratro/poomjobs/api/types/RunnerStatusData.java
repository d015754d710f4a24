/*
 * Holds a single status string as an immutable record, built through a fluent builder whose
 * build() leaves the status null when never set.
 */
package org.ixratro.poomjobs.api.types;

public record RunnerStatusData(String status) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String status;

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public RunnerStatusData build() {
            return new RunnerStatusData(this.status);
        }
    }
}
