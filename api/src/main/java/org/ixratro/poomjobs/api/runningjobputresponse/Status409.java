/*
 * Holds one Error payload as an immutable record; the fluent builder keeps the last payload set
 * and build() passes it, null if none was given.
 */
package org.ixratro.poomjobs.api.runningjobputresponse;

import org.ixratro.poomjobs.api.types.Error;

public record Status409(Error payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Error payload;

        public Builder payload(Error payload) {
            this.payload = payload;
            return this;
        }

        public Status409 build() {
            return new Status409(this.payload);
        }
    }
}
