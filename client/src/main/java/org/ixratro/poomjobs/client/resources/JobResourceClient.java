/*
 * Sends GET and PATCH requests for a single job and turns each HTTP reply into a typed response
 * object. Each call gets a Requester from the factory and URL provider, adds the optional headers,
 * puts the job id into the path template, and sends the request. It then parses the JSON body with
 * the reader that matches the status code and sets that status on the response builder. The
 * response is closed on both the success and failure paths. The Consumer overloads fill in a
 * request builder and then delegate to the request-object methods.
 */
package org.ixratro.poomjobs.client.resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetResponse;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.JobResourcePatchResponse;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status200;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status404;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status500;
import org.ixratro.poomjobs.api.jobresourcepatchresponse.Status400;
import org.ixratro.poomjobs.api.types.JobUpdateData;
import org.ixratro.poomjobs.api.types.json.ErrorReader;
import org.ixratro.poomjobs.api.types.json.JobReader;
import org.ixratro.poomjobs.api.types.json.JobUpdateDataWriter;
import org.ixratro.poomjobs.client.PoomjobsJobRegistryAPIClient;
import org.ixratro.rest.api.client.Requester;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.ResponseDelegate;
import org.ixratro.rest.api.client.UrlProvider;

public class JobResourceClient implements PoomjobsJobRegistryAPIClient.JobCollection.JobResource {
    /**
     * These collaborators are set once in the constructor and shared by every call; a new
     * Requester is made per request rather than kept as a field.
     */
    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    
    public JobResourceClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory; this.jsonFactory = jsonFactory; this.urlProvider = urlProvider;
    }

    /**
     * Wraps the fixed base URL in a UrlProvider lambda that returns the same string each time it
     * is asked.
     */
    public JobResourceClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        this(requesterFactory, jsonFactory, () -> baseUrl);
    }

    @Override
    public JobResourceGetResponse get(JobResourceGetRequest request) throws IOException {
        // The Requester is created inside the call, so the headers and path set below belong to
        // this request only.
        Requester requester = this.requesterFactory.create(this.urlProvider);
        // The account-id header is sent only when the request carries an account id; a null value
        // leaves the header out.
        if(request.accountId() != null) {
            requester.header("account-id", request.accountId());
        }
        
        // The jobId placeholder is replaced only when an id is present, so jobId "42" gives
        // "/jobs/42", while a null id leaves the literal "/jobs/{jobId}" as the path.
        String path = "/jobs/{jobId}";
        if(request.jobId() != null) {
            path = path.replaceFirst("\\{jobId\\}", request.jobId());
        }
        
        requester.path(path);
        
        // Stays null until the request returns, which lets the catch block tell whether there is a
        // response to close.
        ResponseDelegate response = null;
        JobResourceGetResponse result;
        try {
            response = requester.get();
            JobResourceGetResponse.Builder resp = JobResourceGetResponse.builder();
            // The status checks are separate ifs on one code, so at most one branch runs. A code
            // other than 200, 404 or 500 builds a response with no status branch filled. Nested
            // try-with-resources closes the parser and then the body stream even when reading the
            // JSON fails.
            if(response.code() == 200) {
                Status200.Builder responseBuilder = Status200.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new JobReader().read(parser));
                    }
                }
                resp.status200(responseBuilder.build());
            }
            if(response.code() == 404) {
                Status404.Builder responseBuilder = Status404.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }
                resp.status404(responseBuilder.build());
            }
            if(response.code() == 500) {
                Status500.Builder responseBuilder = Status500.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }
                resp.status500(responseBuilder.build());
            }
            result = resp.build();
        } catch (Throwable e) {
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception e1) {
                throw new IOException("error closing response", e1);
            }
            throw e;
        }
        // On success the response is closed only after the result is fully built. A failure to
        // close discards the result and surfaces as an IOException.
        try {
            if(response != null) {
                response.close();
            }
            return result;
        } catch (Exception e) {
            throw new IOException("error closing response", e);
        }
    }
    
    @Override
    public JobResourceGetResponse get(Consumer<JobResourceGetRequest.Builder> request) throws IOException {
        JobResourceGetRequest.Builder builder = JobResourceGetRequest.builder();
        if(request != null) {
            request.accept(builder);
        }
        return this.get(builder.build());
    }
    @Override
    public JobResourcePatchResponse patch(JobResourcePatchRequest request) throws IOException {
        Requester requester = this.requesterFactory.create(this.urlProvider);
        if(request.accountId() != null) {
            requester.header("account-id", request.accountId());
        }
        if(request.currentVersion() != null) {
            requester.header("current-version", request.currentVersion());
        }
        
        String path = "/jobs/{jobId}";
        if(request.jobId() != null) {
            path = path.replaceFirst("\\{jobId\\}", request.jobId());
        }
        
        requester.path(path);
        
        ResponseDelegate response = null;
        JobResourcePatchResponse result;
        try {
            // The body is serialized before the request is sent, so a serialization error is
            // thrown before any response exists and the catch finds nothing to close.
            response = requester.patch("application/json", this.requestBody(request.payload()));
            JobResourcePatchResponse.Builder resp = JobResourcePatchResponse.builder();
            if(response.code() == 200) {
                // Fully qualified names are used here because the GET response's Status200,
                // Status404 and Status500 types already hold the short names in the imports.
                org.ixratro.poomjobs.api.jobresourcepatchresponse.Status200.Builder responseBuilder = org.ixratro.poomjobs.api.jobresourcepatchresponse.Status200.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new JobReader().read(parser));
                    }
                }
                resp.status200(responseBuilder.build());
            }
            // Unlike GET, PATCH also maps a 400 reply, whose body is read as an error payload.
            if(response.code() == 400) {
                Status400.Builder responseBuilder = Status400.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }
                resp.status400(responseBuilder.build());
            }
            if(response.code() == 404) {
                org.ixratro.poomjobs.api.jobresourcepatchresponse.Status404.Builder responseBuilder = org.ixratro.poomjobs.api.jobresourcepatchresponse.Status404.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }
                resp.status404(responseBuilder.build());
            }
            if(response.code() == 500) {
                org.ixratro.poomjobs.api.jobresourcepatchresponse.Status500.Builder responseBuilder = org.ixratro.poomjobs.api.jobresourcepatchresponse.Status500.builder();
                try(InputStream bodyStream = response.bodyStream()) {
                    try(JsonParser parser = this.jsonFactory.createParser(bodyStream)) {
                        responseBuilder.payload(new ErrorReader().read(parser));
                    }
                }
                resp.status500(responseBuilder.build());
            }
            result = resp.build();
        } catch (Throwable e) {
            try {
                if(response != null) {
                    response.close();
                }
            } catch (Exception e1) {
                throw new IOException("error closing response", e1);
            }
            throw e;
        }
        try {
            if(response != null) {
                response.close();
            }
            return result;
        } catch (Exception e) {
            throw new IOException("error closing response", e);
        }
    }
    
    @Override
    public JobResourcePatchResponse patch(Consumer<JobResourcePatchRequest.Builder> request) throws IOException {
        JobResourcePatchRequest.Builder builder = JobResourcePatchRequest.builder();
        if(request != null) {
            request.accept(builder);
        }
        return this.patch(builder.build());
    }
    


    /**
     * Returns an empty array when the payload is null, so PATCH still sends a zero-length body
     * labelled application/json.
     */
    private byte[] requestBody(JobUpdateData payload) throws IOException {
        byte[] requestBody = new byte[0];
        if(payload != null) {
            try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                // The generator is closed before toByteArray so that its buffered output is
                // flushed into the stream; reading the bytes earlier could return a partial
                // document.
                try(JsonGenerator generator = this.jsonFactory.createGenerator(out)) {
                    new JobUpdateDataWriter().write(generator, payload);
                }
                requestBody = out.toByteArray();
            }
        }
        return requestBody;
    }

}
