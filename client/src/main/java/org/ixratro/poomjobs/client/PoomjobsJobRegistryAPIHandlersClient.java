/*
 * Implements the job registry client by calling in-process handlers instead of sending requests
 * anywhere. Each operation wraps a handler call in a Callable, submits it to the injected
 * ExecutorService and blocks on the Future. The handler therefore runs on an executor thread while
 * the caller's thread waits. Builder-based overloads create and fill the request builder inside
 * that same Callable, so the caller's Consumer also runs on the executor. An interruption of the
 * waiting thread, or an exception thrown by the handler or the Consumer, surfaces as an
 * IOException that names the operation.
 */
package org.ixratro.poomjobs.client;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobCollectionPostResponse;
import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetResponse;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.JobResourcePatchResponse;
import org.ixratro.poomjobs.api.PoomjobsJobRegistryAPIHandlers;

public class PoomjobsJobRegistryAPIHandlersClient implements PoomjobsJobRegistryAPIClient {
    /**
     * Source of the four handler functions; each one is looked up again on every call rather than
     * cached.
     */
    private final PoomjobsJobRegistryAPIHandlers handlers;
    /**
     * Runs every handler call, and must still accept tasks for as long as this client is used.
     */
    private final ExecutorService executor;

    public PoomjobsJobRegistryAPIHandlersClient(PoomjobsJobRegistryAPIHandlers handlers, ExecutorService executor) {
        this.handlers = handlers;
        this.executor = executor;
    }

    /**
     * Submits the callable and waits for its result. The action text only goes into the error
     * message, for example "error invoking JobCollection get". Because an ExecutionException keeps
     * the task's original exception as its cause, and the IOException keeps that
     * ExecutionException as its own cause, the handler's failure can still be found by walking the
     * cause chain.
     */
    private <T> T call(Callable<T> callable, String action) throws IOException {
        try {
            return this.executor.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("error invoking " + action, e);
        }
    }

    @Override
    public JobCollection jobCollection() {
        // Returns a fresh view on each call. The view has no fields of its own and reaches the
        // handlers only through the enclosing instance, so any two views behave the same.
        return new JobCollectionImpl();
    }

    private class JobCollectionImpl implements JobCollection {
        @Override
        public JobCollection.JobResource jobResource() {
            // Also fresh on each call and stateless; as an inner class it reaches handlers through
            // the enclosing client.
            return new JobResourceImpl();
        }

        @Override
        public JobCollectionGetResponse get(JobCollectionGetRequest request) throws IOException {
            // jobCollectionGetHandler() is called inside the Callable, so the handler is fetched
            // on the executor thread each time the task runs.
            return PoomjobsJobRegistryAPIHandlersClient.this.call(() ->
                PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobCollectionGetHandler()
                    .apply(request),
                "JobCollection get");
        }

        @Override
        public JobCollectionGetResponse get(Consumer<JobCollectionGetRequest.Builder> request) throws IOException {
            // Builder creation, the caller's Consumer and build() all run inside the Callable. A
            // failure in any of them is therefore reported through the same IOException as a
            // handler failure.
            return PoomjobsJobRegistryAPIHandlersClient.this.call(() -> {
                JobCollectionGetRequest.Builder builder = JobCollectionGetRequest.builder();
                request.accept(builder);
                return PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobCollectionGetHandler()
                    .apply(builder.build());
                }, "JobCollection get");
        }

        @Override
        public JobCollectionPostResponse post(JobCollectionPostRequest request) throws IOException {
            // The request is passed to the post handler unchanged; only the handler's result or
            // failure comes back through call.
            return PoomjobsJobRegistryAPIHandlersClient.this.call(() ->
                PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobCollectionPostHandler()
                    .apply(request),
                "JobCollection post");
        }

        @Override
        public JobCollectionPostResponse post(Consumer<JobCollectionPostRequest.Builder> request) throws IOException {
            // Same shape as the builder-based get: the Consumer fills the builder on the executor
            // thread before the post handler sees the built request.
            return PoomjobsJobRegistryAPIHandlersClient.this.call(() -> {
                JobCollectionPostRequest.Builder builder = JobCollectionPostRequest.builder();
                request.accept(builder);
                return PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobCollectionPostHandler()
                    .apply(builder.build());
                }, "JobCollection post");
        }

        private class JobResourceImpl implements JobCollection.JobResource {

            @Override
            public JobResourceGetResponse get(JobResourceGetRequest request) throws IOException {
                // Delegates a single-job get to jobResourceGetHandler(), with "JobResource get" as
                // the error label.
                return PoomjobsJobRegistryAPIHandlersClient.this.call(() ->
                    PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobResourceGetHandler()
                        .apply(request),
                    "JobResource get");
            }

            @Override
            public JobResourceGetResponse get(Consumer<JobResourceGetRequest.Builder> request) throws IOException {
                // The caller's Consumer runs on the executor, so any state it touches must be
                // visible across threads.
                return PoomjobsJobRegistryAPIHandlersClient.this.call(() -> {
                    JobResourceGetRequest.Builder builder = JobResourceGetRequest.builder();
                    request.accept(builder);
                    return PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobResourceGetHandler()
                        .apply(builder.build());
                    }, "JobResource get");
            }

            @Override
            public JobResourcePatchResponse patch(JobResourcePatchRequest request) throws IOException {
                // Delegates a single-job patch to jobResourcePatchHandler(), labelled "JobResource
                // patch" in errors.
                return PoomjobsJobRegistryAPIHandlersClient.this.call(() ->
                    PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobResourcePatchHandler()
                        .apply(request),
                    "JobResource patch");
            }

            @Override
            public JobResourcePatchResponse patch(Consumer<JobResourcePatchRequest.Builder> request) throws IOException {
                // Builds the patch request from the caller's Consumer inside the task, then
                // applies the patch handler to it.
                return PoomjobsJobRegistryAPIHandlersClient.this.call(() -> {
                    JobResourcePatchRequest.Builder builder = JobResourcePatchRequest.builder();
                    request.accept(builder);
                    return PoomjobsJobRegistryAPIHandlersClient.this.handlers.jobResourcePatchHandler()
                        .apply(builder.build());
                    }, "JobResource patch");
            }
        }
    }
}
