/*
 * Holds the name and category sent to create a job; the builder leaves either null if unset, and
 * JobRegistryHandlers.create answers with a 400 error whenever either is null.
 */
package org.ixratro.poomjobs.api.types;

public record JobCreationData(String name, String category) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String name;
        private String category;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public JobCreationData build() {
            return new JobCreationData(this.name, this.category);
        }
    }
}
