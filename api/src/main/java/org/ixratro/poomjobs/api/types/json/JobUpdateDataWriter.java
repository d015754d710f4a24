/*
 * Writes JobUpdateData as a JSON object, runStatus then exitStatus; value must be non-null, and a
 * null status is written as JSON null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.JobUpdateData;

public class JobUpdateDataWriter {
    public void write(JsonGenerator generator, JobUpdateData value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("runStatus", value.runStatus());
        generator.writeStringField("exitStatus", value.exitStatus());
        generator.writeEndObject();
    }
}
