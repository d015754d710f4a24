/*
 * Implements the runner client over a remote requester. The requester factory, JSON factory and
 * URL provider are handed once to a single RunningJobClient, and runningJob() returns that same
 * object on every call.
 */
package org.ixratro.poomjobs.client;

import com.fasterxml.jackson.core.JsonFactory;

import org.ixratro.poomjobs.client.resources.RunningJobClient;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.UrlProvider;

public class PoomjobsRunnerAPIRequesterClient implements PoomjobsRunnerAPIClient {
    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    private final RunningJobClient runningJobDelegate;

    public PoomjobsRunnerAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;

        // Built once, so every runningJob() call shares this delegate and its settings.
        this.runningJobDelegate = new RunningJobClient(this.requesterFactory, this.jsonFactory, this.urlProvider);
    }

    public PoomjobsRunnerAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        // Adapts a fixed base URL into a UrlProvider lambda that always returns that string.
        this(requesterFactory, jsonFactory, () -> baseUrl);
    }

    @Override
    public RunningJob runningJob() {
        return this.runningJobDelegate;
    }
}
