/*
 * Declares four handler getters for runners. Each returns a function from one runner request
 * record to its matching response record.
 */
package org.ixratro.poomjobs.api;

import java.util.function.Function;

public interface PoomjobsRunnerRegistryAPIHandlers {
    Function<RunnerCollectionGetRequest, RunnerCollectionGetResponse> runnerCollectionGetHandler();

    Function<RunnerCollectionPostRequest, RunnerCollectionPostResponse> runnerCollectionPostHandler();

    Function<RunnerGetRequest, RunnerGetResponse> runnerGetHandler();

    Function<RunnerPatchRequest, RunnerPatchResponse> runnerPatchHandler();
}
