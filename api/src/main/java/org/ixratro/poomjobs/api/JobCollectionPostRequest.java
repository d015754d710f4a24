/*
 * Pairs the data for a new job with the account id it is created under. A chainable builder sets
 * the two fields, and any field left unset stays null.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.types.JobCreationData;

public record JobCollectionPostRequest(JobCreationData payload, String accountId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private JobCreationData payload;
        private String accountId;

        public Builder payload(JobCreationData payload) {
            this.payload = payload;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Makes a new record on each call, so one builder can yield several requests.
         */
        public JobCollectionPostRequest build() {
            return new JobCollectionPostRequest(this.payload, this.accountId);
        }
    }
}
