package org.ixratro.poomjobs.api;

import java.util.function.Function;

/** Implemented by a runner, another program; the caller of PoomjobsRunnerAPIHandlersClient hands it in. */
public interface PoomjobsRunnerAPIHandlers {
    /**
     * Maps a put of a running job to a response holding a 201 or a 409 component.
     */
    Function<RunningJobPutRequest, RunningJobPutResponse> runningJobPutHandler();
}
