/*
 * Calls the runner resource of the runner registry through a Requester, making a new one for each
 * call. Each method fills the /runners/{runnerId} path and sends the request. It then maps the
 * status code to the matching typed response, parsing the body with RunnerReader for 200 and
 * ErrorReader for errors, and closes the response in a finally block. The Consumer overloads only
 * build the request and delegate, so all request handling lives in the two request-taking methods.
 */
package org.ixratro.poomjobs.client.resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.RunnerGetRequest;
import org.ixratro.poomjobs.api.RunnerGetResponse;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunnerPatchResponse;
import org.ixratro.poomjobs.api.runnergetresponse.Status200;
import org.ixratro.poomjobs.api.runnergetresponse.Status404;
import org.ixratro.poomjobs.api.runnergetresponse.Status500;
import org.ixratro.poomjobs.api.runnerpatchresponse.Status400;
import org.ixratro.poomjobs.api.types.json.ErrorReader;
import org.ixratro.poomjobs.api.types.json.RunnerReader;
import org.ixratro.poomjobs.api.types.json.RunnerStatusDataWriter;
import org.ixratro.poomjobs.client.PoomjobsRunnerRegistryAPIClient;
import org.ixratro.rest.api.client.Requester;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.ResponseDelegate;
import org.ixratro.rest.api.client.UrlProvider;

public class RunnerClient implements PoomjobsRunnerRegistryAPIClient.RunnerCollection.Runner {

    /**
     * Used once per call to make a fresh Requester for the URL provider.
     */
    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    public RunnerClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;
    }

    /**
     * Wraps a fixed base URL in a provider that always returns it.
     */
    public RunnerClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        this(requesterFactory, jsonFactory, ()->baseUrl);
    }

    @Override
    public RunnerGetResponse get(RunnerGetRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);

        // When runnerId is null the placeholder stays in the path as written, and the request is
        // still sent.
        String path = "/runners/{runnerId}";
        if(request.runnerId() != null) {
            path = path.replaceFirst("\\{runnerId\\}", request.runnerId());
        }
        requester.path(path);

        // Stays null if requester.get throws, so the finally block then has nothing to close.
        ResponseDelegate response = null;
        try {

            response = requester.get();
            RunnerGetResponse.Builder resp = RunnerGetResponse.builder();

            // The checks are separate ifs covering only 200, 404 and 500; for any other code no
            // branch runs and the built response carries no status.
            if(response.code() == 200) {
                Status200.Builder responseBuilder = Status200.builder();

                // The body stream and parser are closed here, before the response itself is closed
                // in finally.
                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new RunnerReader().read(parser));
                }
                resp.status200(responseBuilder.build());
            }
            if(response.code() == 404) {
                Status404.Builder responseBuilder = Status404.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status404(responseBuilder.build());
            }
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

            return resp.build();
        } finally {
            // A failure while closing is wrapped in an IOException. Because it is thrown from
            // finally, it takes the place of any exception already leaving the try block.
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
    public RunnerGetResponse get(Consumer<RunnerGetRequest.Builder> requestBuilder) throws IOException {
        RunnerGetRequest.Builder builder = RunnerGetRequest.builder();
        if(requestBuilder != null) requestBuilder.accept(builder);
        return this.get(builder.build());
    }

    @Override
    public RunnerPatchResponse patch(RunnerPatchRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);

        String path = "/runners/{runnerId}";
        if(request.runnerId() != null) {
            path = path.replaceFirst("\\{runnerId\\}", request.runnerId());
        }
        requester.path(path);

        ResponseDelegate response = null;
        try {
            // Without a payload the PATCH is still sent, with an empty body and the JSON content
            // type.
            byte[] requestBody = new byte[0];
            if(request.payload() != null) {
                try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    try(JsonGenerator generator = jsonFactory.createGenerator(out)) {
                        new RunnerStatusDataWriter().write(generator, request.payload());
                    }
                    // read only once the generator is closed and flushed
                    requestBody = out.toByteArray();
                }
            }
            String contentType = "application/json";
            response = requester.patch(contentType, requestBody);
            RunnerPatchResponse.Builder resp = RunnerPatchResponse.builder();

            // Same dispatch as in get, with 400 added. The 200, 404 and 500 types are written out
            // in full because the imported ones belong to the get response.
            if(response.code() == 200) {
                org.ixratro.poomjobs.api.runnerpatchresponse.Status200.Builder responseBuilder = org.ixratro.poomjobs.api.runnerpatchresponse.Status200.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new RunnerReader().read(parser));
                }
                resp.status200(responseBuilder.build());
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
            if(response.code() == 404) {
                org.ixratro.poomjobs.api.runnerpatchresponse.Status404.Builder responseBuilder = org.ixratro.poomjobs.api.runnerpatchresponse.Status404.builder();

                try(
                    InputStream bodyStream = response.bodyStream();
                    JsonParser parser = this.jsonFactory.createParser(bodyStream);
                ) {
                    responseBuilder.payload(new ErrorReader().read(parser));
                }
                resp.status404(responseBuilder.build());
            }
            if(response.code() == 500) {
                org.ixratro.poomjobs.api.runnerpatchresponse.Status500.Builder responseBuilder = org.ixratro.poomjobs.api.runnerpatchresponse.Status500.builder();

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
    public RunnerPatchResponse patch(Consumer<RunnerPatchRequest.Builder> requestBuilder) throws IOException {
        RunnerPatchRequest.Builder builder = RunnerPatchRequest.builder();
        if(requestBuilder != null) requestBuilder.accept(builder);
        return this.patch(builder.build());
    }
}
