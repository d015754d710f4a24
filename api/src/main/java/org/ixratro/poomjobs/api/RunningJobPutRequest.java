/*
 * Pairs a job id with a full Job value for the put call served by runner handlers. The builder
 * stores both values as given, and build passes them into a new record.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.types.Job;

public record RunningJobPutRequest(String jobId, Job payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String jobId;
        private Job payload;

        public Builder jobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public Builder payload(Job payload) {
            this.payload = payload;
            return this;
        }

        public RunningJobPutRequest build() {
            return new RunningJobPutRequest(this.jobId, this.payload);
        }
    }
}
