/*
 * Client for the "/jobs" collection endpoint. `get` and `post` each create a fresh requester from
 * the shared factory and URL provider, attach query parameters or a JSON body plus an optional
 * "account-id" header, and send the call. They then map the HTTP status code onto a typed response
 * whose single status slot holds the parsed JSON payload and headers. The response is closed on
 * both the success and failure paths. The single-item client returned by `jobResource()` is built
 * once in the constructor from the same factory, JSON factory and URL provider, so both clients
 * target the same base URL.
 */
package org.ixratro.poomjobs.client.resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobCollectionPostResponse;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status200;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status206;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status404;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status416;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status500;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status201;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status400;
import org.ixratro.poomjobs.api.types.json.ErrorReader;
import org.ixratro.poomjobs.api.types.json.JobCreationDataWriter;
import org.ixratro.poomjobs.api.types.json.JobReader;
import org.ixratro.poomjobs.client.PoomjobsJobRegistryAPIClient;
import org.ixratro.rest.api.client.Requester;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.ResponseDelegate;
import org.ixratro.rest.api.client.UrlProvider;

public class JobCollectionClient implements PoomjobsJobRegistryAPIClient.JobCollection {

    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;
    /**
     * Created once per collection client and handed out unchanged by `jobResource()`, so every
     * caller of `jobResource()` on this instance shares this one object.
     */
    private final JobResourceClient jobResourceDelegate;

    public JobCollectionClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;

        this.jobResourceDelegate = new JobResourceClient(this.requesterFactory, this.jsonFactory, this.urlProvider);
    }

    /**
     * Wraps a fixed base URL in a lambda `UrlProvider` that returns the same string on every call.
     */
    public JobCollectionClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        this(requesterFactory, jsonFactory, () -> baseUrl);
    }

    @Override
    public JobCollectionGetResponse get(JobCollectionGetRequest request) throws IOException {
        // A new requester is made for each call, so parameters and headers set here never leak
        // into another request.
        Requester requester = this.requesterFactory.create(this.urlProvider);
        if(request.range() != null) {
            requester.parameter("range", request.range());
        }
        if(request.names() != null) {
            // `names()` is only iterated, so any iterable works; its elements are copied in order
            // into a fresh list, e.g. ["a","b"] becomes the list ["a","b"] passed as the single
            // value of the "names" parameter.
            List<String> namesList = new LinkedList<>();
            for (String namesElement : request.names()) {
                namesList.add(namesElement);
            }
            requester.parameter("names", namesList);
        }
        if(request.category() != null) {
            requester.parameter("category", request.category());
        }
        if(request.runStatus() != null) {
            requester.parameter("runStatus", request.runStatus());
        }
        if(request.exitStatus() != null) {
            requester.parameter("exitStatus", request.exitStatus());
        }
        // The account id travels as a request header, unlike the other filters, which are query
        // parameters.
        if(request.accountId() != null) {
            requester.header("account-id", request.accountId());
        }

        requester.path("/jobs");
        // Kept outside the try so the failure handler can tell whether a response exists to close;
        // it stays null if `requester.get()` itself throws.
        ResponseDelegate response = null;
        JobCollectionGetResponse result;
        try {
            response = requester.get(  );
            JobCollectionGetResponse.Builder resp = JobCollectionGetResponse.builder();
            // The code checks are independent ifs, but a response has one code, so at most one
            // status slot is filled. Any code other than 200, 206, 404, 416 or 500 leaves every
            // slot unset and the body unread.
            if(response.code() == 200) {
                Status200.Builder responseBuilder = Status200.builder();
                // `header` returns null when the header is absent and an array otherwise; only the
                // first value is kept.
                if(response.header("Content-Range") != null) {
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                // The parser is closed before the body stream because of the nested
                // try-with-resources order.
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new JobReader().readArray(parser));
                    }
                }

                resp.status200(responseBuilder.build());
            }
            // Partial content is read exactly like a 200: same range headers and the same JSON
            // array of jobs.
            if(response.code() == 206) {
                Status206.Builder responseBuilder = Status206.builder();
                if(response.header("Content-Range") != null) {
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new JobReader().readArray(parser));
                    }
                }

                resp.status206(responseBuilder.build());
            }
            // For 404 no range headers are read; only the error body is parsed.
            if(response.code() == 404) {
                Status404.Builder responseBuilder = Status404.builder();
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status404(responseBuilder.build());
            }
            // A 416 carries the range headers like a success, but its body is parsed as an error
            // rather than a job array.
            if(response.code() == 416) {
                Status416.Builder responseBuilder = Status416.builder();
                if(response.header("Content-Range") != null) {
                    responseBuilder.contentRange(response.header("Content-Range")[0]);
                }
                if(response.header("Accept-Range") != null) {
                    responseBuilder.acceptRange(response.header("Accept-Range")[0]);
                }
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status416(responseBuilder.build());
            }
            if(response.code() == 500) {
                Status500.Builder responseBuilder = Status500.builder();
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status500(responseBuilder.build());
            }
            result = resp.build();
        } catch (Throwable failure) {
            // On any failure, including errors and runtime exceptions, the response is closed
            // before the original failure is rethrown. If closing fails, that close error is
            // thrown as an `IOException` in its place.
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception closeException) {
                throw new IOException( "error closing response", closeException );
            }
            throw failure;
        }
        // The success path closes only after the result is fully built. A close failure here still
        // surfaces as an `IOException`, and the built result is not returned.
        try {
            if(response != null) {
                response.close();
            }
            return result;
        } catch (Exception closeException) {
            throw new IOException( "error closing response", closeException );
        }
    }

    @Override
    public JobCollectionGetResponse get(Consumer<JobCollectionGetRequest.Builder> request) throws IOException {
        // A null consumer is allowed; the request is then built from an untouched builder.
        JobCollectionGetRequest.Builder builder = JobCollectionGetRequest.builder();
        if(request != null) {
            request.accept(builder);
        }
        return this.get( builder.build() );
    }

    @Override
    public JobCollectionPostResponse post(JobCollectionPostRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);
        if(request.accountId() != null) {
            requester.header("account-id", request.accountId());
        }
        requester.path("/jobs");
        ResponseDelegate response = null;
        JobCollectionPostResponse result;
        try {
            // With no payload, an empty byte array is still posted with the "application/json"
            // content type.
            byte[] requestBody = new byte[0];
            if(request.payload() != null) {
                try(ByteArrayOutputStream value = new ByteArrayOutputStream()) {
                    // The generator is closed before `toByteArray()` is called, so its buffered
                    // JSON is flushed into the byte stream; reading the bytes inside this block
                    // could miss output.
                    try(JsonGenerator gen = this.jsonFactory.createGenerator(value)) {
                        new JobCreationDataWriter().write(gen, request.payload());
                    }
                    requestBody = value.toByteArray();
                }
            }
            response = requester.post( "application/json", requestBody );
            JobCollectionPostResponse.Builder resp = JobCollectionPostResponse.builder();
            // A 201 reads only the first "Location" header value; no body is parsed.
            if(response.code() == 201) {
                Status201.Builder responseBuilder = Status201.builder();
                if(response.header("Location") != null) {
                    responseBuilder.location(response.header("Location")[0]);
                }

                resp.status201(responseBuilder.build());
            }
            if(response.code() == 400) {
                Status400.Builder responseBuilder = Status400.builder();
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status400(responseBuilder.build());
            }
            if(response.code() == 404) {
                // Fully qualified because the simple name `Status404` is imported for the GET
                // response type.
                org.ixratro.poomjobs.api.jobcollectionpostresponse.Status404.Builder responseBuilder = org.ixratro.poomjobs.api.jobcollectionpostresponse.Status404.builder();
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status404(responseBuilder.build());
            }
            if(response.code() == 500) {
                // Fully qualified for the same reason: the simple name `Status500` refers to the
                // GET response type.
                org.ixratro.poomjobs.api.jobcollectionpostresponse.Status500.Builder responseBuilder = org.ixratro.poomjobs.api.jobcollectionpostresponse.Status500.builder();
                try(final InputStream bodyStream = response.bodyStream()) {
                    try (JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }

                resp.status500(responseBuilder.build());
            }
            result = resp.build();
        } catch (Throwable failure) {
            // Same close-then-rethrow handling as in `get`: a close error replaces the original
            // failure.
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception closeException) {
                throw new IOException( "error closing response", closeException );
            }
            throw failure;
        }
        try {
            // As in `get`, a close failure here discards the already-built result and throws an
            // `IOException`.
            if(response != null) {
                response.close();
            }
            return result;
        } catch (Exception closeException) {
            throw new IOException( "error closing response", closeException );
        }
    }

    @Override
    public JobCollectionPostResponse post(Consumer<JobCollectionPostRequest.Builder> request) throws IOException {
        // Like the GET overload, a null consumer yields a request from an untouched builder, so
        // the post carries no payload and sends an empty body.
        JobCollectionPostRequest.Builder builder = JobCollectionPostRequest.builder();
        if(request != null) {
            request.accept(builder);
        }
        return this.post( builder.build() );
    }

    @Override
    public PoomjobsJobRegistryAPIClient.JobCollection.JobResource jobResource() {
        // Returns the instance created in the constructor rather than a new client per call.
        return this.jobResourceDelegate;
    }
}
