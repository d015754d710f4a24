/*
 * Writes a Job as one JSON object with its seven fields in fixed order. value must be non-null;
 * null fields, such as exitStatus on a new job, are written as JSON null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.Job;

public class JobWriter {
    public void write(JsonGenerator generator, Job value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("id", value.id());
        generator.writeStringField("version", value.version());
        generator.writeStringField("name", value.name());
        generator.writeStringField("category", value.category());
        generator.writeStringField("runStatus", value.runStatus());
        generator.writeStringField("exitStatus", value.exitStatus());
        generator.writeStringField("accountId", value.accountId());
        generator.writeEndObject();
    }
}
