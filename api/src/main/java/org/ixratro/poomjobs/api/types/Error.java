/*
 * Pairs a code string with a description string as an immutable value; the nested builder takes
 * either field in any order and build() leaves any unset field null.
 */
package org.ixratro.poomjobs.api.types;

public record Error(String code, String description) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String code;
        private String description;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Error build() {
            return new Error(this.code, this.description);
        }
    }
}
