/*
 * Reads one JSON object into an Error: Json.readObject hands each field name and the parser to the
 * callback, known names fill the builder, others are skipped, and null is returned when readObject
 * reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.Error;

public class ErrorReader {
    public Error read(JsonParser parser) throws IOException {
        Error.Builder builder = Error.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "code" -> builder.code(Json.string(value));
                case "description" -> builder.description(Json.string(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }
}
