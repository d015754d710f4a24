/*
 * Writes JobCreationData as a JSON object with name then category; value must be non-null, and a
 * null field comes out as JSON null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.JobCreationData;

public class JobCreationDataWriter {
    public void write(JsonGenerator generator, JobCreationData value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("name", value.name());
        generator.writeStringField("category", value.category());
        generator.writeEndObject();
    }
}
