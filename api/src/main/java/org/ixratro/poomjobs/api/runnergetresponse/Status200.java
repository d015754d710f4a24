/*
 * Immutable holder for one Runner payload, built through a fluent builder; build() uses the last
 * Runner passed to payload(), or null if none was.
 */
package org.ixratro.poomjobs.api.runnergetresponse;

import org.ixratro.poomjobs.api.types.Runner;

public record Status200(Runner payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Runner payload;

        public Builder payload(Runner payload) {
            this.payload = payload;
            return this;
        }

        public Status200 build() {
            return new Status200(this.payload);
        }
    }
}
