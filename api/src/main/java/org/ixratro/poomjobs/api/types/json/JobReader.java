/*
 * Reads a JSON object into a Job by matching each of the seven field names in the callback given
 * to Json.readObject; unknown fields are skipped and a false result from readObject yields null.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.List;

import org.ixratro.poomjobs.api.types.Job;

public class JobReader {
    public Job read(JsonParser parser) throws IOException {
        Job.Builder builder = Job.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "id" -> builder.id(Json.string(value));
                case "version" -> builder.version(Json.string(value));
                case "name" -> builder.name(Json.string(value));
                case "category" -> builder.category(Json.string(value));
                case "runStatus" -> builder.runStatus(Json.string(value));
                case "exitStatus" -> builder.exitStatus(Json.string(value));
                case "accountId" -> builder.accountId(Json.string(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }

    /**
     * Each array element goes through read, so an element that read turns into null is handed back
     * to Json.readArray as null.
     */
    public List<Job> readArray(JsonParser parser) throws IOException {
        return Json.readArray(parser, this::read);
    }
}
