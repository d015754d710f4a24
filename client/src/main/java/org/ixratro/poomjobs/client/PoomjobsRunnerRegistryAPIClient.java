/*
 * Declares the client contract for the runner registry API as nested interfaces.
 * runnerCollection() returns a RunnerCollection with get and post on the collection, and its
 * runner() returns a Runner with get and patch for a single runner. Each operation takes either a
 * finished request or a Consumer that fills in the request's builder. Every operation may throw
 * IOException.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostResponse;
import org.ixratro.poomjobs.api.RunnerGetRequest;
import org.ixratro.poomjobs.api.RunnerGetResponse;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunnerPatchResponse;

public interface PoomjobsRunnerRegistryAPIClient {
    /**
     * Fully qualified implementation names, kept as strings so this interface does not depend on
     * either class at compile time.
     */
    String REQUESTER_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsRunnerRegistryAPIRequesterClient";
    String HANDLERS_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsRunnerRegistryAPIHandlersClient";
    String API_NAME = "poomjobs-runner-registry-api";

    RunnerCollection runnerCollection();

    interface RunnerCollection {
        RunnerCollectionGetResponse get(RunnerCollectionGetRequest request) throws IOException;

        RunnerCollectionGetResponse get(Consumer<RunnerCollectionGetRequest.Builder> request) throws IOException;

        RunnerCollectionPostResponse post(RunnerCollectionPostRequest request) throws IOException;

        RunnerCollectionPostResponse post(Consumer<RunnerCollectionPostRequest.Builder> request) throws IOException;

        interface Runner {
            RunnerGetResponse get(RunnerGetRequest request) throws IOException;

            RunnerGetResponse get(Consumer<RunnerGetRequest.Builder> request) throws IOException;

            RunnerPatchResponse patch(RunnerPatchRequest request) throws IOException;

            RunnerPatchResponse patch(Consumer<RunnerPatchRequest.Builder> request) throws IOException;

        }
        /**
         * Gives access to single-runner operations; whether a new or shared instance is returned
         * depends on the implementation.
         */
        Runner runner();

    }
}
