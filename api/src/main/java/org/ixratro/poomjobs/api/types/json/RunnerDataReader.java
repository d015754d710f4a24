/*
 * Reads one JSON object into RunnerData: callback as a string, the two competency fields as string
 * lists, anything else skipped, and null when Json.readObject reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.RunnerData;

public class RunnerDataReader {
    public RunnerData read(JsonParser parser) throws IOException {
        RunnerData.Builder builder = RunnerData.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "callback" -> builder.callback(Json.string(value));
                // The competency fields are arrays, so they go through Json.strings rather than
                // Json.string.
                case "nameCompetencies" -> builder.nameCompetencies(Json.strings(value));
                case "categoryCompetencies" -> builder.categoryCompetencies(Json.strings(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }
}
