/*
 * Immutable job value of seven string fields, built through a fluent builder whose setters return
 * the same builder so calls chain in any order. The version field is text, yet JobRegistryHandlers
 * parses it as an integer when it bumps it on each update.
 */
package org.ixratro.poomjobs.api.types;

public record Job(String id, String version, String name, String category, String runStatus, String exitStatus, String accountId) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private String version;
        private String name;
        private String category;
        private String runStatus;
        private String exitStatus;
        private String accountId;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder runStatus(String runStatus) {
            this.runStatus = runStatus;
            return this;
        }

        public Builder exitStatus(String exitStatus) {
            this.exitStatus = exitStatus;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Any field never set stays null; JobRegistryHandlers.create sets no exitStatus, so a new
         * job carries null there until an update supplies one.
         */
        public Job build() {
            return new Job(this.id, this.version, this.name, this.category, this.runStatus, this.exitStatus, this.accountId);
        }
    }
}
