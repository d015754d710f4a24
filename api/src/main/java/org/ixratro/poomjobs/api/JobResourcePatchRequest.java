/*
 * Carries a job update: the change data, the job and account ids, and a version string. A
 * chainable builder gathers them, and build freezes them into a record.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.types.JobUpdateData;

public record JobResourcePatchRequest(JobUpdateData payload, String jobId, String accountId, String currentVersion) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private JobUpdateData payload;
        private String jobId;
        private String accountId;
        private String currentVersion;

        public Builder payload(JobUpdateData payload) {
            this.payload = payload;
            return this;
        }

        public Builder jobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * The version is kept as an opaque string. Nothing here parses or compares it, and it
         * stays null unless this setter is called.
         */
        public Builder currentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        public JobResourcePatchRequest build() {
            return new JobResourcePatchRequest(this.payload, this.jobId, this.accountId, this.currentVersion);
        }
    }
}
