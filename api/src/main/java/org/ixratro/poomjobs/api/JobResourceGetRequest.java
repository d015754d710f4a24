/*
 * Names one job by id, together with an account id, for a single-job read. The builder stores each
 * value as given, and build passes both into a new record.
 */
package org.ixratro.poomjobs.api;

public record JobResourceGetRequest(String jobId, String accountId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String jobId;
        private String accountId;

        public Builder jobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public JobResourceGetRequest build() {
            return new JobResourceGetRequest(this.jobId, this.accountId);
        }
    }
}
