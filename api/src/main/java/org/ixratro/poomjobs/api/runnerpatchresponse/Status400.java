/*
 * Holds a single Error payload as a record, built through a fluent builder whose build() passes
 * the last payload set, or null when none was.
 */
package org.ixratro.poomjobs.api.runnerpatchresponse;

import org.ixratro.poomjobs.api.types.Error;

public record Status400(Error payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Error payload;

        public Builder payload(Error payload) {
            this.payload = payload;
            return this;
        }

        public Status400 build() {
            return new Status400(this.payload);
        }
    }
}
