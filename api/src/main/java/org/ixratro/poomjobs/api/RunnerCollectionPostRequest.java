/*
 * Wraps the data for registering a runner in a one-field record. It is built through the same
 * chainable builder pattern as the other requests, and the payload stays null if never set.
 */
package org.ixratro.poomjobs.api;

import org.ixratro.poomjobs.api.types.RunnerData;

public record RunnerCollectionPostRequest(RunnerData payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private RunnerData payload;

        public Builder payload(RunnerData payload) {
            this.payload = payload;
            return this;
        }

        public RunnerCollectionPostRequest build() {
            return new RunnerCollectionPostRequest(this.payload);
        }
    }
}
