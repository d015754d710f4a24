/*
 * Reads one JSON object into JobCreationData, setting name and category from matching fields and
 * returning null when Json.readObject reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.JobCreationData;

public class JobCreationDataReader {
    public JobCreationData read(JsonParser parser) throws IOException {
        JobCreationData.Builder builder = JobCreationData.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "name" -> builder.name(Json.string(value));
                case "category" -> builder.category(Json.string(value));
                // skipChildren steps over a nested object or array, so an unknown field leaves the
                // parser at the next field.
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }
}
