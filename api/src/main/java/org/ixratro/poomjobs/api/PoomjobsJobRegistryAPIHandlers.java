package org.ixratro.poomjobs.api;

import java.util.function.Function;

/**
 * Declares four handler getters. Each returns a function that turns one job request record into
 * its matching response record.
 */
public interface PoomjobsJobRegistryAPIHandlers {
    Function<JobCollectionGetRequest, JobCollectionGetResponse> jobCollectionGetHandler();

    Function<JobCollectionPostRequest, JobCollectionPostResponse> jobCollectionPostHandler();

    Function<JobResourceGetRequest, JobResourceGetResponse> jobResourceGetHandler();

    Function<JobResourcePatchRequest, JobResourcePatchResponse> jobResourcePatchHandler();
}
