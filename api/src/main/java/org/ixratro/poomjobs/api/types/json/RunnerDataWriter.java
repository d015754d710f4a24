/*
 * Writes RunnerData as a JSON object, callback first, then both competency lists through
 * Json.writeStrings; value must be non-null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.RunnerData;

public class RunnerDataWriter {
    public void write(JsonGenerator generator, RunnerData value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("callback", value.callback());
        Json.writeStrings(generator, "nameCompetencies", value.nameCompetencies());
        Json.writeStrings(generator, "categoryCompetencies", value.categoryCompetencies());
        generator.writeEndObject();
    }
}
