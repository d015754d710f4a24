/*
 * Sends a PUT to "/jobs/running/{jobId}", with the job encoded as JSON, and maps the reply into a
 * RunningJobPutResponse. put asks the RequesterFactory for a new Requester bound to the
 * UrlProvider and fills in the job id path segment. It writes the body, sends it, reads the
 * Location header or error body depending on the status, and closes the response in a finally
 * block. The Consumer overload builds the request from a builder and forwards to the typed put.
 */
package org.ixratro.poomjobs.client.resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.RunningJobPutRequest;
import org.ixratro.poomjobs.api.RunningJobPutResponse;
import org.ixratro.poomjobs.api.runningjobputresponse.Status201;
import org.ixratro.poomjobs.api.runningjobputresponse.Status409;
import org.ixratro.poomjobs.api.types.json.ErrorReader;
import org.ixratro.poomjobs.api.types.json.JobWriter;
import org.ixratro.poomjobs.client.PoomjobsRunnerAPIClient;
import org.ixratro.rest.api.client.Requester;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.ResponseDelegate;
import org.ixratro.rest.api.client.UrlProvider;

public class RunningJobClient implements PoomjobsRunnerAPIClient.RunningJob {

    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    public RunningJobClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;
    }

    public RunningJobClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        // The lambda acts as a UrlProvider that always returns the given base URL.
        this(requesterFactory, jsonFactory, ()->baseUrl);
    }

    @Override
    public RunningJobPutResponse put(RunningJobPutRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);

        String path = "/jobs/running/{jobId}";
        // With a null jobId the literal "{jobId}" segment is left in the path; for example, jobId
        // "42" turns it into "/jobs/running/42".
        if(request.jobId() != null) {
            path = path.replaceFirst("\\{jobId\\}", request.jobId());
        }
        requester.path(path);

        ResponseDelegate response = null;
        try {
            // Stays empty when there is no payload, so the PUT then carries a zero-length body
            // labelled as JSON.
            byte[] requestBody = new byte[0];
            if(request.payload() != null) {
                try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    try(JsonGenerator generator = jsonFactory.createGenerator(out)) {
                        new JobWriter().write(generator, request.payload());
                    }
                    // read only once the generator is closed and flushed
                    requestBody = out.toByteArray();
                }
            }
            String contentType = "application/json";
            // The response is assigned here so the finally block can close it; if put() throws, it
            // remains null and close is skipped.
            response = requester.put(contentType, requestBody);
            RunningJobPutResponse.Builder resp = RunningJobPutResponse.builder();

            // Only 201 and 409 are mapped; any other code returns a response with no status set. A
            // 201 reply keeps only the first Location value.
            if(response.code() == 201) {
                Status201.Builder responseBuilder = Status201.builder();

                if(response.header("Location") != null) {
                    responseBuilder.location(response.header("Location")[0]);
                }
                resp.status201(responseBuilder.build());
            }
            // A 409 reply's body is parsed as an error document, with the parser closed before the
            // stream by try-with-resources ordering.
            if(response.code() == 409) {
                Status409.Builder responseBuilder = Status409.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status409(responseBuilder.build());
            }

            return resp.build();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception e) {
                // Wraps any failure while closing, checked or not, so callers see only
                // IOException.
                throw new IOException("error closing response", e);
            }
        }
    }

    @Override
    public RunningJobPutResponse put(Consumer<RunningJobPutRequest.Builder> requestBuilder) throws IOException {
        RunningJobPutRequest.Builder builder = RunningJobPutRequest.builder();
        // A null consumer is accepted and sends a request from an empty builder, which leaves
        // jobId null as well.
        if(requestBuilder != null) requestBuilder.accept(builder);
        return this.put(builder.build());
    }
}
