/*
 * Immutable holder for one location string, made through a chaining builder; build() uses the last
 * location set, or null when unset.
 */
package org.ixratro.poomjobs.api.runningjobputresponse;

public record Status201(String location) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String location;

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Status201 build() {
            return new Status201(this.location);
        }
    }
}
