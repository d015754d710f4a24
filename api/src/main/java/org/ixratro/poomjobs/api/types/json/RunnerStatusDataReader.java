/*
 * Reads a JSON object into RunnerStatusData, taking only the status field, skipping all others and
 * returning null when Json.readObject reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.RunnerStatusData;

public class RunnerStatusDataReader {
    public RunnerStatusData read(JsonParser parser) throws IOException {
        RunnerStatusData.Builder builder = RunnerStatusData.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "status" -> builder.status(Json.string(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }
}
