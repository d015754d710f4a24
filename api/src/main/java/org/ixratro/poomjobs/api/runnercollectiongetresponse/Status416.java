/*
 * Carries an Error for the Status416 slot of the runner listing response, alongside the same two
 * range strings that the runner-list results carry.
 */
package org.ixratro.poomjobs.api.runnercollectiongetresponse;

import org.ixratro.poomjobs.api.types.Error;

/**
 * The range strings are plain strings with no parsing or checks, and any left unset are null.
 */
public record Status416(String contentRange, String acceptRange, Error payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String contentRange;
        private String acceptRange;
        private Error payload;

        public Builder contentRange(String contentRange) {
            this.contentRange = contentRange;
            return this;
        }

        public Builder acceptRange(String acceptRange) {
            this.acceptRange = acceptRange;
            return this;
        }

        public Builder payload(Error payload) {
            this.payload = payload;
            return this;
        }

        public Status416 build() {
            return new Status416(this.contentRange, this.acceptRange, this.payload);
        }
    }
}
