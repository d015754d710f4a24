/*
 * Checks the JSON readers. A runner written by RunnerWriter reads back equal, unknown fields are
 * skipped, and empty or literal null input gives null. Any other shape fails with IOException.
 */
package org.ixratro.poomjobs.api.types.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.ixratro.poomjobs.api.types.Runner;
import org.junit.jupiter.api.Test;

class ReadersTest {
    private final JsonFactory factory = new JsonFactory();

    private Runner read(String json) throws IOException {
        return new RunnerReader().read(this.factory.createParser(json));
    }

    @Test
    void readsWhatTheWriterWritesAndSkipsUnknownFields() throws IOException {
        // A null list element and null fields make the round trip cover null writing and reading.
        Runner runner = Runner.builder().id("r1").callback(null).nameCompetencies(Arrays.asList("build", null))
            .categoryCompetencies(null).runtimeStatus("IDLE").build();
        StringWriter json = new StringWriter();
        try (JsonGenerator generator = this.factory.createGenerator(json)) {
            generator.writeStartArray();
            new RunnerWriter().write(generator, runner);
            // The trailing null checks that readArray keeps null entries in the list.
            generator.writeNull();
            generator.writeEndArray();
        }
        assertEquals(Arrays.asList(runner, null), new RunnerReader().readArray(this.factory.createParser(json.toString())));
        // The unknown field holds an object with its own id and an array, so the reader must skip
        // the whole nested value and keep only categoryCompetencies.
        assertEquals(List.of("ci"), this.read("{\"more\": {\"id\": \"x\", \"a\": [1, {}]}, \"categoryCompetencies\": [\"ci\"]}")
            .categoryCompetencies());
    }

    @Test
    void emptyOrNullBodiesAreNullAndOtherJsonFails() throws IOException {
        assertNull(this.read(""));
        assertNull(this.read("null"));
        assertNull(new JobReader().readArray(this.factory.createParser("")));
        // Each input breaks one rule: an array or a string where an object belongs, an object or a
        // number for a string field, a string for a list, an unclosed object, and text that is not
        // JSON.
        for (String wrong : List.of("[]", "\"runner\"", "{\"id\": {\"nested\": 1}}", "{\"id\": 1}",
            "{\"nameCompetencies\": \"build\"}", "{\"id\": \"r1\"", "not json")) {
            assertThrows(IOException.class, () -> this.read(wrong), wrong);
        }
        // readArray accepts empty input but rejects an object.
        assertThrows(IOException.class, () -> new JobReader().readArray(this.factory.createParser("{}")));
    }
}
