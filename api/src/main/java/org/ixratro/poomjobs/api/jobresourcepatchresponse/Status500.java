/*
 * Wraps one Error for the Status500 slot of the job update response. Its builder has one setter,
 * and the value stays null if unset.
 */
package org.ixratro.poomjobs.api.jobresourcepatchresponse;

import org.ixratro.poomjobs.api.types.Error;

public record Status500(Error payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Error payload;

        public Builder payload(Error payload) {
            this.payload = payload;
            return this;
        }

        public Status500 build() {
            return new Status500(this.payload);
        }
    }
}
