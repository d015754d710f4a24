/*
 * Writes a Runner as a JSON object: id, callback, both competency lists through Json.writeStrings,
 * then runtimeStatus. value must be non-null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.Runner;

public class RunnerWriter {
    public void write(JsonGenerator generator, Runner value) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("id", value.id());
        generator.writeStringField("callback", value.callback());
        Json.writeStrings(generator, "nameCompetencies", value.nameCompetencies());
        Json.writeStrings(generator, "categoryCompetencies", value.categoryCompetencies());
        generator.writeStringField("runtimeStatus", value.runtimeStatus());
        generator.writeEndObject();
    }
}
