/*
 * Declares the client contract for the job registry API as nested interfaces. jobCollection()
 * returns a JobCollection whose get and post act on the collection, and whose jobResource()
 * returns a JobResource with get and patch for a single job. Each operation has two overloads: one
 * takes a finished request, and one takes a Consumer that fills in that request's builder. Every
 * operation may throw IOException.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobCollectionPostResponse;
import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetResponse;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.JobResourcePatchResponse;

public interface PoomjobsJobRegistryAPIClient {
    /**
     * Fully qualified names of the two implementations, held as strings rather than class
     * literals, so this interface does not refer to either class at compile time.
     */
    String REQUESTER_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsJobRegistryAPIRequesterClient";
    String HANDLERS_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsJobRegistryAPIHandlersClient";
    String API_NAME = "poomjobs-job-registry-api";

    JobCollection jobCollection();

    interface JobCollection {
        JobCollectionGetResponse get(JobCollectionGetRequest request) throws IOException;

        /**
         * Lets the caller fill in a JobCollectionGetRequest.Builder instead of building the
         * request itself.
         */
        JobCollectionGetResponse get(Consumer<JobCollectionGetRequest.Builder> request) throws IOException;

        JobCollectionPostResponse post(JobCollectionPostRequest request) throws IOException;

        JobCollectionPostResponse post(Consumer<JobCollectionPostRequest.Builder> request) throws IOException;

        interface JobResource {
            JobResourceGetResponse get(JobResourceGetRequest request) throws IOException;

            JobResourceGetResponse get(Consumer<JobResourceGetRequest.Builder> request) throws IOException;

            JobResourcePatchResponse patch(JobResourcePatchRequest request) throws IOException;

            JobResourcePatchResponse patch(Consumer<JobResourcePatchRequest.Builder> request) throws IOException;

        }
        /**
         * Gives access to single-job operations; the implementations decide whether a new or
         * shared instance is returned.
         */
        JobResource jobResource();

    }
}
