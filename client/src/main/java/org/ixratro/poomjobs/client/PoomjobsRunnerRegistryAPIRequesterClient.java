/*
 * Implements the runner registry client over a remote requester. The requester factory, JSON
 * factory and URL provider are passed once to a single RunnerCollectionClient, and
 * runnerCollection() returns that same object on every call.
 */
package org.ixratro.poomjobs.client;

import com.fasterxml.jackson.core.JsonFactory;

import org.ixratro.poomjobs.client.resources.RunnerCollectionClient;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.UrlProvider;

public class PoomjobsRunnerRegistryAPIRequesterClient implements PoomjobsRunnerRegistryAPIClient {
    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    private final RunnerCollectionClient runnerCollectionDelegate;

    public PoomjobsRunnerRegistryAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;

        // Created once, so all runnerCollection() callers share this delegate and its settings.
        this.runnerCollectionDelegate = new RunnerCollectionClient(this.requesterFactory, this.jsonFactory, this.urlProvider);
    }

    public PoomjobsRunnerRegistryAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        // Wraps a fixed base URL in a UrlProvider lambda that returns the same string on every
        // call.
        this(requesterFactory, jsonFactory, () -> baseUrl);
    }

    @Override
    public RunnerCollection runnerCollection() {
        // Returns the shared delegate, not a new instance.
        return this.runnerCollectionDelegate;
    }
}
