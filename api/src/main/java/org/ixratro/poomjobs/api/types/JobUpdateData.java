/*
 * Holds the runStatus and exitStatus of a job update; JobRegistryHandlers.update treats a null
 * field as keep the current value, so neither can be cleared back to null through it.
 */
package org.ixratro.poomjobs.api.types;

public record JobUpdateData(String runStatus, String exitStatus) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String runStatus;
        private String exitStatus;

        public Builder runStatus(String runStatus) {
            this.runStatus = runStatus;
            return this;
        }

        public Builder exitStatus(String exitStatus) {
            this.exitStatus = exitStatus;
            return this;
        }

        public JobUpdateData build() {
            return new JobUpdateData(this.runStatus, this.exitStatus);
        }
    }
}
