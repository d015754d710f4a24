/*
 * Wraps one Error payload in an immutable record; the nested builder stores the last payload set
 * and build() passes it on, null when unset.
 */
package org.ixratro.poomjobs.api.runnergetresponse;

import org.ixratro.poomjobs.api.types.Error;

public record Status404(Error payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Error payload;

        public Builder payload(Error payload) {
            this.payload = payload;
            return this;
        }

        public Status404 build() {
            return new Status404(this.payload);
        }
    }
}
