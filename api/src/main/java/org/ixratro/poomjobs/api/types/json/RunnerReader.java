/*
 * Reads a JSON object into a Runner, matching its five field names and reading the two competency
 * fields as string lists; other fields are skipped and null comes back when Json.readObject
 * reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.List;

import org.ixratro.poomjobs.api.types.Runner;

public class RunnerReader {
    public Runner read(JsonParser parser) throws IOException {
        Runner.Builder builder = Runner.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "id" -> builder.id(Json.string(value));
                case "callback" -> builder.callback(Json.string(value));
                case "nameCompetencies" -> builder.nameCompetencies(Json.strings(value));
                case "categoryCompetencies" -> builder.categoryCompetencies(Json.strings(value));
                case "runtimeStatus" -> builder.runtimeStatus(Json.string(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }

    /**
     * Each array element goes through read, so the runner list follows the same field rules as a
     * single runner.
     */
    public List<Runner> readArray(JsonParser parser) throws IOException {
        return Json.readArray(parser, this::read);
    }
}
