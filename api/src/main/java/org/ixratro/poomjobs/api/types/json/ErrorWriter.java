/*
 * Writes an Error as a JSON object, code then description; value must be non-null, and Jackson
 * writes a null field as JSON null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.Error;

public class ErrorWriter {
    public void write(JsonGenerator generator, Error value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("code", value.code());
        generator.writeStringField("description", value.description());
        generator.writeEndObject();
    }
}
