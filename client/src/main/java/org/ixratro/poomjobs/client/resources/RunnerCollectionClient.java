/*
 * Calls the "/runners" endpoint in two ways: get sends optional filter and range query parameters
 * and turns the reply into a RunnerCollectionGetResponse, and post encodes runner data as JSON and
 * turns the creation reply into a RunnerCollectionPostResponse. Each call asks the
 * RequesterFactory for a new Requester bound to the shared UrlProvider and sets parameters and
 * path before sending. It then reads headers and any JSON body from the ResponseDelegate and
 * closes the response in a finally block. The Consumer overloads fill a request builder and pass
 * the built request to the typed methods, while runner() returns a RunnerClient built from the
 * same three collaborators.
 */
package org.ixratro.poomjobs.client.resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostResponse;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status200;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status206;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status416;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status500;
import org.ixratro.poomjobs.api.runnercollectionpostresponse.Status201;
import org.ixratro.poomjobs.api.runnercollectionpostresponse.Status400;
import org.ixratro.poomjobs.api.types.json.ErrorReader;
import org.ixratro.poomjobs.api.types.json.RunnerDataWriter;
import org.ixratro.poomjobs.api.types.json.RunnerReader;
import org.ixratro.poomjobs.client.PoomjobsRunnerRegistryAPIClient;
import org.ixratro.rest.api.client.Requester;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.ResponseDelegate;
import org.ixratro.rest.api.client.UrlProvider;

public class RunnerCollectionClient implements PoomjobsRunnerRegistryAPIClient.RunnerCollection {

    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;
    /**
     * Built once in the constructor and returned by every runner() call, so nested runner calls
     * use the same factory, JSON factory and URL source as this collection client.
     */
    private final RunnerClient runnerDelegate;

    public RunnerCollectionClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;
        this.runnerDelegate = new RunnerClient(this.requesterFactory, this.jsonFactory, this.urlProvider);
    }

    public RunnerCollectionClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        // The lambda serves as a UrlProvider that returns the same fixed base URL every time it is
        // asked.
        this(requesterFactory, jsonFactory, ()->baseUrl);
    }

    @Override
    public RunnerCollectionGetResponse get(RunnerCollectionGetRequest request) throws IOException {
        // A new Requester is made per call, so parameters and path set here never carry over into
        // another request.
        Requester requester = this.requesterFactory.create(this.urlProvider);

        // Only non-null criteria become query parameters; a request with every field null hits
        // "/runners" with no query string.
        if(request.range() != null) {
            requester.parameter("range", request.range());
        }
        if(request.nameCompetency() != null) {
            requester.parameter("nameCompetency", request.nameCompetency());
        }
        if(request.categoryCompetency() != null) {
            requester.parameter("categoryCompetency", request.categoryCompetency());
        }
        if(request.runtimeStatus() != null) {
            requester.parameter("runtimeStatus", request.runtimeStatus());
        }

        String path = "/runners";
        requester.path(path);

        // Stays null if requester.get() throws, and the finally block then skips close().
        ResponseDelegate response = null;
        try {

            response = requester.get();
            RunnerCollectionGetResponse.Builder resp = RunnerCollectionGetResponse.builder();

            // The status checks are separate ifs on one code, so at most one branch runs. A code
            // outside 200, 206, 416 and 500 leaves every status unset on the built response, and
            // no body is read.
            if(response.code() == 200) {
                Status200.Builder responseBuilder = Status200.builder();

                if(response.header("Content-Range") != null) {
                    // header() returns an array of values; only the first is kept, so a repeated
                    // Content-Range header loses its later values.
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                // The parser is declared after the stream, so try-with-resources closes the parser
                // first and then the stream, before the status is stored.
                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    // A 200 or 206 body is parsed as a JSON array of runners. The two branches
                    // differ only in which status slot of the response they fill.
                    responseBuilder.payload(new RunnerReader().readArray(parser));
                }
                resp.status200(responseBuilder.build());
            }
            if(response.code() == 206) {
                Status206.Builder responseBuilder = Status206.builder();

                if(response.header("Content-Range") != null) {
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new RunnerReader().readArray(parser));
                }
                resp.status206(responseBuilder.build());
            }
            if(response.code() == 416) {
                Status416.Builder responseBuilder = Status416.builder();

                if(response.header("Content-Range") != null) {
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    // A 416 reply keeps the range headers but carries an error document instead of
                    // a runner list.
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status416(responseBuilder.build());
            }
            // No headers are read for a 500 reply; only the error body is parsed.
            if(response.code() == 500) {
                Status500.Builder responseBuilder = Status500.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status500(responseBuilder.build());
            }

            // The response is built inside the try, so the finally block closes the
            // ResponseDelegate after the body has been fully read.
            return resp.build();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception e) {
                // Any exception from close(), checked or not, is wrapped so the method reports
                // only IOException.
                throw new IOException("error closing response", e);
            }
        }
    }

    @Override
    public RunnerCollectionGetResponse get(Consumer<RunnerCollectionGetRequest.Builder> requestBuilder) throws IOException {
        RunnerCollectionGetRequest.Builder builder = RunnerCollectionGetRequest.builder();
        // A null consumer is allowed and sends a request built from an untouched builder.
        if(requestBuilder != null) requestBuilder.accept(builder);
        return this.get(builder.build());
    }

    @Override
    public RunnerCollectionPostResponse post(RunnerCollectionPostRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);

        String path = "/runners";
        requester.path(path);

        ResponseDelegate response = null;
        try {
            // When the payload is null, a zero-length body is still posted with the JSON content
            // type.
            byte[] requestBody = new byte[0];
            if(request.payload() != null) {
                try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    try(JsonGenerator generator = jsonFactory.createGenerator(out)) {
                        new RunnerDataWriter().write(generator, request.payload());
                    }
                    // read only once the generator is closed and flushed
                    requestBody = out.toByteArray();
                }
            }
            String contentType = "application/json";
            // The JSON content type is sent whether or not a body was written.
            response = requester.post(contentType, requestBody);
            RunnerCollectionPostResponse.Builder resp = RunnerCollectionPostResponse.builder();

            // A 201 reply yields only the Location header's first value; its body is never opened.
            if(response.code() == 201) {
                Status201.Builder responseBuilder = Status201.builder();

                if(response.header("Location") != null) {
                    responseBuilder.location(response.header("Location")[0]);
                }
                resp.status201(responseBuilder.build());
            }
            if(response.code() == 400) {
                Status400.Builder responseBuilder = Status400.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status400(responseBuilder.build());
            }
            if(response.code() == 500) {
                // Written with the full package name because the imported Status500 belongs to the
                // GET response package.
                org.ixratro.poomjobs.api.runnercollectionpostresponse.Status500.Builder responseBuilder = org.ixratro.poomjobs.api.runnercollectionpostresponse.Status500.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status500(responseBuilder.build());
            }

            return resp.build();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception e) {
                throw new IOException("error closing response", e);
            }
        }
    }

    @Override
    public RunnerCollectionPostResponse post(Consumer<RunnerCollectionPostRequest.Builder> requestBuilder) throws IOException {
        RunnerCollectionPostRequest.Builder builder = RunnerCollectionPostRequest.builder();
        if(requestBuilder != null) requestBuilder.accept(builder);
        return this.post(builder.build());
    }

    @Override
    public PoomjobsRunnerRegistryAPIClient.RunnerCollection.Runner runner() {
        return this.runnerDelegate;
    }
}
