/*
 * Implements the job registry client over a remote requester. The requester factory, JSON factory
 * and URL provider are passed once to a single JobCollectionClient, and jobCollection() returns
 * that same object on every call.
 */
package org.ixratro.poomjobs.client;

import com.fasterxml.jackson.core.JsonFactory;

import org.ixratro.poomjobs.client.resources.JobCollectionClient;
import org.ixratro.rest.api.client.RequesterFactory;
import org.ixratro.rest.api.client.UrlProvider;

public class PoomjobsJobRegistryAPIRequesterClient implements PoomjobsJobRegistryAPIClient {
    private final RequesterFactory requesterFactory;
    private final JsonFactory jsonFactory;
    private final UrlProvider urlProvider;

    private final JobCollectionClient jobCollectionDelegate;

    public PoomjobsJobRegistryAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, UrlProvider urlProvider) {
        this.requesterFactory = requesterFactory;
        this.jsonFactory = jsonFactory;
        this.urlProvider = urlProvider;

        // Created once here, so the delegate shares this client's lifetime and settings.
        this.jobCollectionDelegate = new JobCollectionClient(this.requesterFactory, this.jsonFactory, this.urlProvider);
    }

    public PoomjobsJobRegistryAPIRequesterClient(RequesterFactory requesterFactory, JsonFactory jsonFactory, String baseUrl) {
        // Wraps a fixed base URL in a UrlProvider lambda that returns the same string on every
        // call.
        this(requesterFactory, jsonFactory, () -> baseUrl);
    }

    @Override
    public JobCollection jobCollection() {
        return this.jobCollectionDelegate;
    }
}
