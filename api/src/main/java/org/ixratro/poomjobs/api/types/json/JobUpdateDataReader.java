/*
 * Reads one JSON object into JobUpdateData, filling runStatus and exitStatus from matching fields,
 * skipping other fields and returning null when Json.readObject reports false.
 */
package org.ixratro.poomjobs.api.types.json;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import org.ixratro.poomjobs.api.types.JobUpdateData;

public class JobUpdateDataReader {
    public JobUpdateData read(JsonParser parser) throws IOException {
        JobUpdateData.Builder builder = JobUpdateData.builder();
        return Json.readObject(parser, (name, value) -> {
            switch (name) {
                case "runStatus" -> builder.runStatus(Json.string(value));
                case "exitStatus" -> builder.exitStatus(Json.string(value));
                default -> value.skipChildren();
            }
        }) ? builder.build() : null;
    }
}
