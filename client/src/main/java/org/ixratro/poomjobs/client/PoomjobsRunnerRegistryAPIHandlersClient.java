/*
 * Implements the runner registry client by calling in-process handlers on an injected
 * ExecutorService. Each operation wraps its handler call in a Callable, submits it and blocks
 * until it finishes, so handlers run on executor threads while callers wait. Builder-based
 * overloads create and fill the builder inside the Callable, so the caller's Consumer also runs on
 * the executor. An interruption, or an exception from a handler or a Consumer, is rethrown as an
 * IOException that names the operation.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.PoomjobsRunnerRegistryAPIHandlers;
import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostResponse;
import org.ixratro.poomjobs.api.RunnerGetRequest;
import org.ixratro.poomjobs.api.RunnerGetResponse;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunnerPatchResponse;

public class PoomjobsRunnerRegistryAPIHandlersClient implements PoomjobsRunnerRegistryAPIClient {
    /**
     * Supplies the four handler functions, each looked up again on every call.
     */
    private final PoomjobsRunnerRegistryAPIHandlers handlers;
    /**
     * Runs every handler call and must still accept tasks while this client is in use.
     */
    private final ExecutorService executor;

    public PoomjobsRunnerRegistryAPIHandlersClient(PoomjobsRunnerRegistryAPIHandlers handlers, ExecutorService executor) {
        this.handlers = handlers;
        this.executor = executor;
    }

    /**
     * Submits the callable and waits for its result, with the action used only in the error
     * message, for example "error invoking Runner patch". The task's original exception stays
     * reachable as the cause of the ExecutionException, which is itself the IOException's cause.
     */
    private <T> T call(Callable<T> callable, String action) throws IOException {
        try {
            return this.executor.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("error invoking " + action, e);
        }
    }

    @Override
    public RunnerCollection runnerCollection() {
        // Returns a fresh, fieldless view each time; it reaches handlers only through the
        // enclosing instance.
        return new RunnerCollectionImpl();
    }

    private class RunnerCollectionImpl implements RunnerCollection {
        @Override
        public RunnerCollection.Runner runner() {
            // Also fresh on each call and stateless; as an inner class it uses the enclosing
            // client's handlers and executor.
            return new RunnerImpl();
        }

        @Override
        public RunnerCollectionGetResponse get(RunnerCollectionGetRequest request) throws IOException {
            // runnerCollectionGetHandler() is called inside the Callable, so the handler is
            // fetched on the executor thread for every request.
            return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() ->
                PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerCollectionGetHandler()
                    .apply(request),
                "RunnerCollection get");
        }

        @Override
        public RunnerCollectionGetResponse get(Consumer<RunnerCollectionGetRequest.Builder> request) throws IOException {
            // Builder creation, the Consumer and build() all run inside the task, so their
            // failures share the handler's IOException path.
            return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() -> {
                RunnerCollectionGetRequest.Builder builder = RunnerCollectionGetRequest.builder();
                request.accept(builder);
                return PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerCollectionGetHandler()
                    .apply(builder.build());
                }, "RunnerCollection get");
        }

        @Override
        public RunnerCollectionPostResponse post(RunnerCollectionPostRequest request) throws IOException {
            // Passes the request unchanged to the post handler; only its result or failure comes
            // back through call.
            return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() ->
                PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerCollectionPostHandler()
                    .apply(request),
                "RunnerCollection post");
        }

        @Override
        public RunnerCollectionPostResponse post(Consumer<RunnerCollectionPostRequest.Builder> request) throws IOException {
            // The Consumer fills the builder on the executor thread before the post handler sees
            // the built request.
            return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() -> {
                RunnerCollectionPostRequest.Builder builder = RunnerCollectionPostRequest.builder();
                request.accept(builder);
                return PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerCollectionPostHandler()
                    .apply(builder.build());
                }, "RunnerCollection post");
        }

        private class RunnerImpl implements Runner {

            @Override
            public RunnerGetResponse get(RunnerGetRequest request) throws IOException {
                // Delegates a single-runner get to runnerGetHandler(), with "Runner get" as the
                // error label.
                return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() ->
                    PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerGetHandler()
                        .apply(request),
                    "Runner get");
            }

            @Override
            public RunnerGetResponse get(Consumer<RunnerGetRequest.Builder> request) throws IOException {
                // The caller's Consumer runs on the executor, so any state it touches must be
                // visible across threads.
                return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() -> {
                    RunnerGetRequest.Builder builder = RunnerGetRequest.builder();
                    request.accept(builder);
                    return PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerGetHandler()
                        .apply(builder.build());
                    }, "Runner get");
            }

            @Override
            public RunnerPatchResponse patch(RunnerPatchRequest request) throws IOException {
                // Delegates a single-runner patch to runnerPatchHandler(), labelled "Runner patch"
                // in errors.
                return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() ->
                    PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerPatchHandler()
                        .apply(request),
                    "Runner patch");
            }

            @Override
            public RunnerPatchResponse patch(Consumer<RunnerPatchRequest.Builder> request) throws IOException {
                // Builds the patch request from the caller's Consumer inside the task, then
                // applies the patch handler to it.
                return PoomjobsRunnerRegistryAPIHandlersClient.this.call(() -> {
                    RunnerPatchRequest.Builder builder = RunnerPatchRequest.builder();
                    request.accept(builder);
                    return PoomjobsRunnerRegistryAPIHandlersClient.this.handlers.runnerPatchHandler()
                        .apply(builder.build());
                    }, "Runner patch");
            }
        }
    }
}
