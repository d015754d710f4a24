package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The steps that the readers and writers of this package share. */
final class Json {
    /**
     * Called with the parser already on the element's first token; must leave it on that element's
     * last token.
     */
    interface ValueReader<T> {
        T read(JsonParser parser) throws IOException;
    }

    /**
     * Called with the parser on the field's value; it must leave the parser on that value's last
     * token, or readObject loses its place among the fields.
     */
    interface FieldReader {
        void read(String name, JsonParser parser) throws IOException;
    }

    private Json() {
    }

    /**
     * Moves a parser that has not been moved yet to its first token; null for an empty body. Throws for a
     * value other than the expected one or null.
     */
    private static JsonToken start(JsonParser parser, JsonToken expected) throws IOException {
        // Reuses the current token so a value the caller already moved onto is not skipped.
        JsonToken token = parser.currentToken() == null ? parser.nextToken() : parser.currentToken();
        if (token != null && token != JsonToken.VALUE_NULL && token != expected) {
            throw new JsonParseException(parser, "expected " + expected + ", found " + token);
        }
        return token;
    }

    /** Hands each field of an object to fields; false for an empty body or a JSON null. */
    static boolean readObject(JsonParser parser, FieldReader fields) throws IOException {
        if (start(parser, JsonToken.START_OBJECT) != JsonToken.START_OBJECT) {
            return false;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.currentName();
            parser.nextToken();
            fields.read(name, parser);
        }
        return true;
    }

    /** Null for an empty body or a JSON null. */
    static <T> List<T> readArray(JsonParser parser, ValueReader<T> elements) throws IOException {
        if (start(parser, JsonToken.START_ARRAY) != JsonToken.START_ARRAY) {
            return null;
        }
        List<T> values = new ArrayList<>();
        // Each element read leaves the parser on its last token, so nextToken lands on the next
        // element or END_ARRAY.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            values.add(elements.read(parser));
        }
        return values;
    }

    static String string(JsonParser parser) throws IOException {
        // A number or boolean throws rather than being turned into text.
        return start(parser, JsonToken.VALUE_STRING) == JsonToken.VALUE_STRING ? parser.getText() : null;
    }

    static List<String> strings(JsonParser parser) throws IOException {
        return readArray(parser, Json::string);
    }

    static void writeStrings(JsonGenerator generator, String name, List<String> values) throws IOException {
        // Null stays distinct from an empty list: null is written as JSON null, an empty list as
        // [].
        if (values == null) {
            generator.writeNullField(name);
            return;
        }
        generator.writeArrayFieldStart(name);
        for (String value : values) {
            generator.writeString(value);
        }
        generator.writeEndArray();
    }
}
