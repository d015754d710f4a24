/*
 * Routes job registry HTTP requests to four handler functions and turns their answers into HTTP
 * responses. The process method matches the request path against a collection pattern and a
 * single-job pattern built from apiPath, then dispatches on the HTTP method. Each route method
 * builds a typed request from query parameters, headers, URI parameters and, for POST and PATCH, a
 * JSON body, then applies the matching handler function. It writes the first non-null status
 * branch of the result onto the ResponseDelegate as status, headers, content type and a JSON body
 * buffered in memory. Header values pass through substituted, which expands %API_PATH% to the
 * absolute API path.
 */
package org.ixratro.poomjobs.service.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobCollectionPostResponse;
import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetResponse;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.JobResourcePatchResponse;
import org.ixratro.poomjobs.api.PoomjobsJobRegistryAPIHandlers;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.json.ErrorWriter;
import org.ixratro.poomjobs.api.types.json.JobCreationDataReader;
import org.ixratro.poomjobs.api.types.json.JobUpdateDataReader;
import org.ixratro.poomjobs.api.types.json.JobWriter;
import org.ixratro.rest.api.Processor;
import org.ixratro.rest.api.RequestDelegate;
import org.ixratro.rest.api.ResponseDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless between requests apart from the three final fields, so one instance can serve any
 * number of calls; a request that matches no route and method leaves the ResponseDelegate
 * untouched.
 */
public class PoomjobsJobRegistryAPIProcessor implements Processor {

    /**
     * Used only to record the exception when a POST or PATCH body cannot be read or parsed.
     */
    static private Logger log = LoggerFactory.getLogger(PoomjobsJobRegistryAPIProcessor.class);

    /**
     * Prefix placed verbatim in front of every route pattern and URI template, and resolved to an
     * absolute path when %API_PATH% is expanded in header values.
     */
    private final String apiPath;
    /**
     * Creates a fresh JsonParser for each request body and a fresh JsonGenerator for each response
     * body.
     */
    private final JsonFactory factory;
    /**
     * Looked up on every request through its getter, so each route calls whatever handler function
     * it returns at that moment.
     */
    private final PoomjobsJobRegistryAPIHandlers handlers;

    /**
     * Stores its arguments without checks; a null argument fails only when a request first uses
     * it.
     */
    public PoomjobsJobRegistryAPIProcessor(String apiPath, JsonFactory factory, PoomjobsJobRegistryAPIHandlers handlers) {
        this.apiPath = apiPath;
        this.factory = factory;
        this.handlers = handlers;
    }

    @Override
    public void process(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
        // With apiPath "/api" this pattern is "/api/jobs/?", matching "/api/jobs" and
        // "/api/jobs/". Any other method on this path, such as DELETE, falls through to the second
        // check, which also fails, so nothing is written.
        if(requestDelegate.pathMatcher(this.apiPath + "/jobs/?").matches()) {
            if (requestDelegate.method().equals(RequestDelegate.Method.GET)) {
                this.processJobCollectionGetRequest(requestDelegate, responseDelegate);
                return;
            }
            if (requestDelegate.method().equals(RequestDelegate.Method.POST)) {
                this.processJobCollectionPostRequest(requestDelegate, responseDelegate);
                return;
            }
        }
        // "[^/]+" is one non-empty segment without a slash, so "/api/jobs/42" and "/api/jobs/42/"
        // match while "/api/jobs/42/runs" matches neither pattern.
        if(requestDelegate.pathMatcher(this.apiPath + "/jobs/[^/]+/?").matches()) {
            if (requestDelegate.method().equals(RequestDelegate.Method.GET)) {
                this.processJobResourceGetRequest(requestDelegate, responseDelegate);
                return;
            }
            if (requestDelegate.method().equals(RequestDelegate.Method.PATCH)) {
                this.processJobResourcePatchRequest(requestDelegate, responseDelegate);
                return;
            }
        }
    }

    /**
     * Handles listing jobs: five query parameters and one header feed the request, and up to five
     * status branches shape the reply.
     */
    private void processJobCollectionGetRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
        JobCollectionGetRequest.Builder requestBuilder = JobCollectionGetRequest.builder();
        {
            // Single-valued parameters take only the first value; an absent key or an empty value
            // list both give null. For "?range=0-9&range=10-19" the handler sees "0-9".
            String range = requestDelegate.queryParameters().get("range") != null && ! requestDelegate.queryParameters().get("range").isEmpty() ? requestDelegate.queryParameters().get("range").get(0) : null;
            requestBuilder.range(range);
        }
        {
            // Unlike the other parameters, every value of "names" is kept in order; the list stays
            // null when the parameter is absent, so the handler can tell "not given" from a given
            // list.
            List<String> rawValue = requestDelegate.queryParameters().get("names");
            List<String> names = null;
            if (rawValue != null) {
                names = new LinkedList<>();
                for (String rawElement : rawValue) {
                    names.add(rawElement);
                }
            }
            requestBuilder.names(names);
        }
        {
            String category = requestDelegate.queryParameters().get("category") != null && ! requestDelegate.queryParameters().get("category").isEmpty() ? requestDelegate.queryParameters().get("category").get(0) : null;
            requestBuilder.category(category);
        }
        {
            String runStatus = requestDelegate.queryParameters().get("runStatus") != null && ! requestDelegate.queryParameters().get("runStatus").isEmpty() ? requestDelegate.queryParameters().get("runStatus").get(0) : null;
            requestBuilder.runStatus(runStatus);
        }
        {
            String exitStatus = requestDelegate.queryParameters().get("exitStatus") != null && ! requestDelegate.queryParameters().get("exitStatus").isEmpty() ? requestDelegate.queryParameters().get("exitStatus").get(0) : null;
            requestBuilder.exitStatus(exitStatus);
        }
        {
            // The caller's account comes from the first "account-id" header value, or null when
            // the header is missing.
            String accountId = requestDelegate.headers().get("account-id") != null && ! requestDelegate.headers().get("account-id").isEmpty() ? requestDelegate.headers().get("account-id").get(0) : null;
            requestBuilder.accountId(accountId);
        }
        // A null result from the handler skips all branches, so no status, header or body is
        // written.
        JobCollectionGetResponse response = this.handlers.jobCollectionGetHandler().apply(requestBuilder.build());
        if(response != null) {
            // Branches are checked in a fixed order (200, 206, 404, 416, 500) and only the first
            // non-null one is written, even if the handler filled several.
            if (response.status200() != null) {
                responseDelegate.status(200);
                if (response.status200().contentRange() != null) {
                    // Header values may contain %API_PATH%, which substituted expands using the
                    // current request.
                    responseDelegate.addHeader("Content-Range", this.substituted(requestDelegate, response.status200().contentRange()));
                }
                if (response.status200().acceptRange() != null) {
                    responseDelegate.addHeader("Accept-Range", this.substituted(requestDelegate, response.status200().acceptRange()));
                }
                // The JSON content type is set even when the payload is null, in which case the
                // response has no body.
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status200().payload() != null) {
                    // The whole body is built in memory; the generator is closed by the inner try
                    // before toString so that Jackson flushes its buffered output into the byte
                    // array first.
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            generator.writeStartArray();
                            // A null element is written as JSON null rather than skipped, so array
                            // positions match the handler's list.
                            for (Job element : response.status200().payload()) {
                                if (element != null) {
                                    new JobWriter().write(generator, element);
                                } else {
                                    generator.writeNull();
                                }
                            }
                            generator.writeEndArray();
                        }
                        // Jackson's generator on an OutputStream writes UTF-8 by default, which is
                        // why the bytes are decoded as UTF-8 and declared as such.
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status206() != null) {
                // Same shape as the 200 branch: range headers, then the job array.
                responseDelegate.status(206);
                if (response.status206().contentRange() != null) {
                    responseDelegate.addHeader("Content-Range", this.substituted(requestDelegate, response.status206().contentRange()));
                }
                if (response.status206().acceptRange() != null) {
                    responseDelegate.addHeader("Accept-Range", this.substituted(requestDelegate, response.status206().acceptRange()));
                }
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status206().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            generator.writeStartArray();
                            for (Job element : response.status206().payload()) {
                                if (element != null) {
                                    new JobWriter().write(generator, element);
                                } else {
                                    generator.writeNull();
                                }
                            }
                            generator.writeEndArray();
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status404() != null) {
                // Not-found reply carries only an error object, with no range headers.
                responseDelegate.status(404);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status404().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status404().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status416() != null) {
                // Range-not-satisfiable reply keeps both range headers so the client can learn the
                // valid range alongside the error body.
                responseDelegate.status(416);
                if (response.status416().contentRange() != null) {
                    responseDelegate.addHeader("Content-Range", this.substituted(requestDelegate, response.status416().contentRange()));
                }
                if (response.status416().acceptRange() != null) {
                    responseDelegate.addHeader("Accept-Range", this.substituted(requestDelegate, response.status416().acceptRange()));
                }
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status416().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status416().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status500() != null) {
                // Server error reply with an optional error object body.
                responseDelegate.status(500);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status500().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status500().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            }
        }
    }

    /**
     * Handles job creation; the body is read before any header, so a malformed body ends the
     * request with 400 before the handler is consulted.
     */
    private void processJobCollectionPostRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
        JobCollectionPostRequest.Builder requestBuilder = JobCollectionPostRequest.builder();
        // Closing the request stream in try-with-resources also ends the body read; the parser
        // itself is not closed separately.
        try (InputStream payload = requestDelegate.payload()) {
            JsonParser parser = this.factory.createParser(payload);
            requestBuilder.payload(new JobCreationDataReader().read(parser));
        } catch (IOException e) {
            responseDelegate
                    .status(400)
                    .payload("bad request body, see logs", "utf-8");
            log.warn("malformed request", e);
            return;
        }

        {
            // Read only after the body parsed, so a bad body never reaches the account lookup.
            String accountId = requestDelegate.headers().get("account-id") != null && ! requestDelegate.headers().get("account-id").isEmpty() ? requestDelegate.headers().get("account-id").get(0) : null;
            requestBuilder.accountId(accountId);
        }
        // As in the other routes, a null response writes nothing.
        JobCollectionPostResponse response = this.handlers.jobCollectionPostHandler().apply(requestBuilder.build());
        if(response != null) {
            // A created job gets a 201 with no body; only the Location header, if present, points
            // to the new resource.
            if (response.status201() != null) {
                responseDelegate.status(201);
                if (response.status201().location() != null) {
                    // For example "%API_PATH%/jobs/42" becomes the absolute form of apiPath
                    // followed by "/jobs/42".
                    responseDelegate.addHeader("Location", this.substituted(requestDelegate, response.status201().location()));
                }
            } else if (response.status400() != null) {
                // A 400 chosen by the handler carries a JSON error, unlike the plain-text 400 sent
                // when the body fails to parse.
                responseDelegate.status(400);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status400().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status400().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status404() != null) {
                // Not-found reply with an optional JSON error object.
                responseDelegate.status(404);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status404().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status404().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status500() != null) {
                // Server error reply with an optional JSON error object.
                responseDelegate.status(500);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status500().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status500().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            }
        }
    }

    /**
     * Handles fetching a single job by the identifier in the last path segment.
     */
    private void processJobResourceGetRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
        JobResourceGetRequest.Builder requestBuilder = JobResourceGetRequest.builder();
        // The template's {jobId} lines up with the "[^/]+" segment that routed the request here.
        Map<String, List<String>> uriParameters = requestDelegate.uriParameters(this.apiPath + "/jobs/{jobId}/?");
        {
            // A missing or empty jobId entry gives null; the handler decides how to answer that.
            String jobId = uriParameters.get("jobId") != null && ! uriParameters.get("jobId").isEmpty() ? uriParameters.get("jobId").get(0) : null;
            requestBuilder.jobId(jobId);
        }
        {
            String accountId = requestDelegate.headers().get("account-id") != null && ! requestDelegate.headers().get("account-id").isEmpty() ? requestDelegate.headers().get("account-id").get(0) : null;
            requestBuilder.accountId(accountId);
        }
        // Only three outcomes are mapped here: 200, 404 and 500.
        JobResourceGetResponse response = this.handlers.jobResourceGetHandler().apply(requestBuilder.build());
        if(response != null) {
            // A found job is written as a single JSON object rather than an array.
            if (response.status200() != null) {
                responseDelegate.status(200);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status200().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new JobWriter().write(generator, response.status200().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status404() != null) {
                // Not-found reply with an optional JSON error object.
                responseDelegate.status(404);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status404().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status404().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status500() != null) {
                // Server error reply with an optional JSON error object.
                responseDelegate.status(500);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status500().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status500().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            }
        }
    }

    /**
     * Handles updating a job; the body is parsed first, then the jobId, account-id and
     * current-version inputs are gathered.
     */
    private void processJobResourcePatchRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
        JobResourcePatchRequest.Builder requestBuilder = JobResourcePatchRequest.builder();
        // Same failure path as creation: any IOException while reading gives a plain-text 400 and
        // the handler is not called.
        try (InputStream payload = requestDelegate.payload()) {
            JsonParser parser = this.factory.createParser(payload);
            requestBuilder.payload(new JobUpdateDataReader().read(parser));
        } catch (IOException e) {
            responseDelegate
                    .status(400)
                    .payload("bad request body, see logs", "utf-8");
            log.warn("malformed request", e);
            return;
        }

        // Extracted after the body, so URI parameters are never computed for a request whose body
        // fails to parse.
        Map<String, List<String>> uriParameters = requestDelegate.uriParameters(this.apiPath + "/jobs/{jobId}/?");
        {
            String jobId = uriParameters.get("jobId") != null && ! uriParameters.get("jobId").isEmpty() ? uriParameters.get("jobId").get(0) : null;
            requestBuilder.jobId(jobId);
        }
        {
            String accountId = requestDelegate.headers().get("account-id") != null && ! requestDelegate.headers().get("account-id").isEmpty() ? requestDelegate.headers().get("account-id").get(0) : null;
            requestBuilder.accountId(accountId);
        }
        {
            // The first "current-version" header value, or null, is passed through untouched; any
            // version comparison happens in the handler.
            String currentVersion = requestDelegate.headers().get("current-version") != null && ! requestDelegate.headers().get("current-version").isEmpty() ? requestDelegate.headers().get("current-version").get(0) : null;
            requestBuilder.currentVersion(currentVersion);
        }
        // Mapped outcomes are 200, 400, 404 and 500, checked in that order.
        JobResourcePatchResponse response = this.handlers.jobResourcePatchHandler().apply(requestBuilder.build());
        if(response != null) {
            if (response.status200() != null) {
                // A successful update returns the job as a single JSON object.
                responseDelegate.status(200);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status200().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new JobWriter().write(generator, response.status200().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status400() != null) {
                // Handler-reported bad update, answered with a JSON error object.
                responseDelegate.status(400);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status400().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status400().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status404() != null) {
                // Not-found reply with an optional JSON error object.
                responseDelegate.status(404);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status404().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status404().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            } else if (response.status500() != null) {
                // Server error reply with an optional JSON error object.
                responseDelegate.status(500);
                responseDelegate.contenType("application/json; charset=utf-8");
                if (response.status500().payload() != null) {
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        try(JsonGenerator generator = this.factory.createGenerator(out)) {
                            new ErrorWriter().write(generator, response.status500().payload());
                        }
                        responseDelegate.payload(out.toString("utf-8"), "utf-8");
                    }
                }
            }
        }
    }
    /**
     * Replaces every occurrence of %API_PATH% with the absolute form of apiPath for the current
     * request; null passes through unchanged, although every caller already checks for null first.
     */
    private String substituted(RequestDelegate requestDelegate, String value) {
        if (value != null) {
            value = value.replaceAll("%API_PATH%", requestDelegate.absolutePath(this.apiPath));
        }
        return value;
    }
}
