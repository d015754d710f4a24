/*
 * Implements the runner client by running the in-process put handler on an injected
 * ExecutorService and blocking on the result. The handler runs on an executor thread while the
 * caller waits.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.PoomjobsRunnerAPIHandlers;
import org.ixratro.poomjobs.api.RunningJobPutRequest;
import org.ixratro.poomjobs.api.RunningJobPutResponse;

public class PoomjobsRunnerAPIHandlersClient implements PoomjobsRunnerAPIClient {
    private final PoomjobsRunnerAPIHandlers handlers;
    private final ExecutorService executor;

    public PoomjobsRunnerAPIHandlersClient(PoomjobsRunnerAPIHandlers handlers, ExecutorService executor) {
        this.handlers = handlers;
        this.executor = executor;
    }

    /**
     * Submits the task and waits on its Future. An interruption, or an exception from the task,
     * becomes an IOException whose message ends with the action, for example "error invoking
     * Running Job put".
     */
    private <T> T call(Callable<T> callable, String action) throws IOException {
        try {
            return this.executor.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("error invoking " + action, e);
        }
    }

    @Override
    public RunningJob runningJob() {
        return new RunningJobImpl();
    }

    private class RunningJobImpl implements RunningJob {
        @Override
        public RunningJobPutResponse put(RunningJobPutRequest request) throws IOException {
            // runningJobPutHandler() is called inside the task, so the handler is fetched anew
            // each time the task runs.
            return PoomjobsRunnerAPIHandlersClient.this.call(() ->
                PoomjobsRunnerAPIHandlersClient.this.handlers.runningJobPutHandler()
                    .apply(request),
                "Running Job put");
        }

        @Override
        public RunningJobPutResponse put(Consumer<RunningJobPutRequest.Builder> request) throws IOException {
            // The builder is created and filled by the caller's Consumer on the executor thread,
            // so a Consumer that throws is also reported as an IOException.
            return PoomjobsRunnerAPIHandlersClient.this.call(() -> {
                RunningJobPutRequest.Builder builder = RunningJobPutRequest.builder();
                request.accept(builder);
                return PoomjobsRunnerAPIHandlersClient.this.handlers.runningJobPutHandler()
                    .apply(builder.build());
                }, "Running Job put");
        }

    }
}
