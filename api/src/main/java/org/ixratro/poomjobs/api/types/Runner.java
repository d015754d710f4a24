/*
 * Immutable runner value with an id, a callback, two lists of competency strings and a runtime
 * status, built through a fluent builder whose setters chain. build() passes every field as set,
 * leaving unset ones null, including the lists.
 */
package org.ixratro.poomjobs.api.types;

import java.util.List;

public record Runner(String id, String callback, List<String> nameCompetencies, List<String> categoryCompetencies, String runtimeStatus) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private String callback;
        private List<String> nameCompetencies;
        private List<String> categoryCompetencies;
        private String runtimeStatus;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder callback(String callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The list reference is stored as given and the record keeps that same reference, so later
         * changes to the caller's list show through in the built Runner.
         */
        public Builder nameCompetencies(List<String> nameCompetencies) {
            this.nameCompetencies = nameCompetencies;
            return this;
        }

        public Builder categoryCompetencies(List<String> categoryCompetencies) {
            this.categoryCompetencies = categoryCompetencies;
            return this;
        }

        public Builder runtimeStatus(String runtimeStatus) {
            this.runtimeStatus = runtimeStatus;
            return this;
        }

        public Runner build() {
            return new Runner(this.id, this.callback, this.nameCompetencies, this.categoryCompetencies, this.runtimeStatus);
        }
    }
}
