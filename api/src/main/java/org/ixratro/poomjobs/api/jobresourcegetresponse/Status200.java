/*
 * Wraps the single Job returned in the Status200 slot of the job read response, set through a
 * one-setter builder.
 */
package org.ixratro.poomjobs.api.jobresourcegetresponse;

import org.ixratro.poomjobs.api.types.Job;

public record Status200(Job payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Job payload;

        public Builder payload(Job payload) {
            this.payload = payload;
            return this;
        }

        public Status200 build() {
            return new Status200(this.payload);
        }
    }
}
