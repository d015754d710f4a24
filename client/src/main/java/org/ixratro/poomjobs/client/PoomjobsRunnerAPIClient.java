/*
 * Declares the client contract for the runner API. runningJob() returns a RunningJob offering put,
 * either with a built RunningJobPutRequest or with a Consumer that fills in its builder; both
 * forms may throw IOException.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.RunningJobPutRequest;
import org.ixratro.poomjobs.api.RunningJobPutResponse;

public interface PoomjobsRunnerAPIClient {
    String REQUESTER_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsRunnerAPIRequesterClient";
    String HANDLERS_CLASSNAME = "org.ixratro.poomjobs.client.PoomjobsRunnerAPIHandlersClient";
    String API_NAME = "poomjobs-runner-api";

    RunningJob runningJob();

    interface RunningJob {
        RunningJobPutResponse put(RunningJobPutRequest request) throws IOException;

        RunningJobPutResponse put(Consumer<RunningJobPutRequest.Builder> request) throws IOException;

    }
}
