/*
 * Writes RunnerStatusData as a JSON object holding only status; value must be non-null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.RunnerStatusData;

public class RunnerStatusDataWriter {
    public void write(JsonGenerator generator, RunnerStatusData value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("status", value.status());
        generator.writeEndObject();
    }
}
