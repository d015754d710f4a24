/*
 * Holds the callback and the two competency lists a runner is registered with, built through a
 * chaining builder that leaves unset fields null.
 */
package org.ixratro.poomjobs.api.types;

import java.util.List;

public record RunnerData(String callback, List<String> nameCompetencies, List<String> categoryCompetencies) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String callback;
        private List<String> nameCompetencies;
        private List<String> categoryCompetencies;

        public Builder callback(String callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The list is kept by reference, not copied, so the caller must not change it after
         * building if the value is to stay fixed.
         */
        public Builder nameCompetencies(List<String> nameCompetencies) {
            this.nameCompetencies = nameCompetencies;
            return this;
        }

        public Builder categoryCompetencies(List<String> categoryCompetencies) {
            this.categoryCompetencies = categoryCompetencies;
            return this;
        }

        public RunnerData build() {
            return new RunnerData(this.callback, this.nameCompetencies, this.categoryCompetencies);
        }
    }
}
