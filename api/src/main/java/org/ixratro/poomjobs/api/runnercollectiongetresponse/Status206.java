/*
 * Has the same three fields as Status200 in this package: two range strings and a list of runners,
 * set through a chainable builder.
 */
package org.ixratro.poomjobs.api.runnercollectiongetresponse;

import java.util.List;

import org.ixratro.poomjobs.api.types.Runner;

/**
 * Because it is a separate type, the runner listing response tells this result apart from
 * Status200 by which slot is filled. Unset fields are null.
 */
public record Status206(String contentRange, String acceptRange, List<Runner> payload) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String contentRange;
        private String acceptRange;
        private List<Runner> payload;

        public Builder contentRange(String contentRange) {
            this.contentRange = contentRange;
            return this;
        }

        public Builder acceptRange(String acceptRange) {
            this.acceptRange = acceptRange;
            return this;
        }

        public Builder payload(List<Runner> payload) {
            this.payload = payload;
            return this;
        }

        public Status206 build() {
            return new Status206(this.contentRange, this.acceptRange, this.payload);
        }
    }
}
