/*
 * Runs the registry and runner APIs through in-process clients that wrap handler objects and a
 * single-thread executor, with no HTTP involved. The job and runner tests create, patch, fetch and
 * list through the client, checking that reads return what the patch returned. The last test hands
 * in a lambda as the handlers and checks both a successful put and how a handler failure surfaces.
 */
package org.ixratro.poomjobs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.PoomjobsRunnerAPIHandlers;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunningJobPutRequest;
import org.ixratro.poomjobs.api.RunningJobPutResponse;
import org.ixratro.poomjobs.api.runningjobputresponse.Status201;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.JobCreationData;
import org.ixratro.poomjobs.api.types.JobUpdateData;
import org.ixratro.poomjobs.api.types.Runner;
import org.ixratro.poomjobs.api.types.RunnerData;
import org.ixratro.poomjobs.api.types.RunnerStatusData;
import org.ixratro.poomjobs.service.JobRegistryHandlers;
import org.ixratro.poomjobs.service.RunnerRegistryHandlers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HandlersClientsTest {
    /**
     * One worker thread serves the in-process clients; shutdownNow after each test stops it so it
     * does not outlive the test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void stop() {
        this.executor.shutdownNow();
    }

    /**
     * Takes the id after the last slash of a location.
     */
    private static String id(String location) {
        return location.substring(location.lastIndexOf('/') + 1);
    }

    @Test
    void jobRegistryInProcess() throws IOException {
        PoomjobsJobRegistryAPIClient.JobCollection jobs = new PoomjobsJobRegistryAPIHandlersClient(
            new JobRegistryHandlers(), this.executor).jobCollection();
        String location = jobs.post(request -> request.accountId("acme")
            .payload(JobCreationData.builder().name("build").category("ci").build())).status201().location();
        // In process, the location keeps the %API_PATH% placeholder instead of a real base path.
        assertEquals("%API_PATH%/jobs/", location.substring(0, location.lastIndexOf('/') + 1));

        Job patched = jobs.jobResource().patch(request -> request.jobId(id(location))
            .payload(JobUpdateData.builder().runStatus("RUNNING").build())).status200().payload();
        // The first patch moves the version from 1 to 2.
        assertEquals(List.of("2", "RUNNING"), List.of(patched.version(), patched.runStatus()));
        assertEquals(patched, jobs.jobResource().get(JobResourceGetRequest.builder().jobId(patched.id()).build())
            .status200().payload());
        // The only job carries account acme, so the filtered list is exactly the patched job.
        assertEquals(List.of(patched), jobs.get(JobCollectionGetRequest.builder().accountId("acme").build())
            .status200().payload());
    }

    @Test
    void runnerRegistryInProcess() throws IOException {
        PoomjobsRunnerRegistryAPIClient.RunnerCollection runners = new PoomjobsRunnerRegistryAPIHandlersClient(
            new RunnerRegistryHandlers(), this.executor).runnerCollection();
        String runnerId = id(runners.post(RunnerCollectionPostRequest.builder()
            .payload(RunnerData.builder().callback("http://localhost:1/").nameCompetencies(List.of("build")).build())
            .build()).status201().location());

        Runner busy = runners.runner().patch(RunnerPatchRequest.builder().runnerId(runnerId)
            .payload(RunnerStatusData.builder().status("BUSY").build()).build()).status200().payload();
        // The get returns the runner exactly as the patch answered it.
        assertEquals(busy, runners.runner().get(request -> request.runnerId(runnerId)).status200().payload());
        // Both filters match, because the runner lists "build" and the patch set BUSY.
        assertEquals(List.of(busy), runners.get(request -> request.nameCompetency("build").runtimeStatus("BUSY"))
            .status200().payload());
    }

    @Test
    void runnerApiThroughTheHandlersHandedIn() throws IOException {
        Function<RunningJobPutRequest, RunningJobPutResponse> put = request -> RunningJobPutResponse.builder()
            .status201(Status201.builder().location("/jobs/running/" + request.payload().id()).build()).build();
        // The handlers type accepts a lambda, so it has a single abstract method, which here
        // returns the put function.
        PoomjobsRunnerAPIHandlers handlers = () -> put;
        PoomjobsRunnerAPIClient.RunningJob runningJob = new PoomjobsRunnerAPIHandlersClient(handlers, this.executor).runningJob();

        assertEquals("/jobs/running/j1", runningJob.put(RunningJobPutRequest.builder().jobId("j1")
            .payload(Job.builder().id("j1").build()).build()).status201().location());
        // This request has no payload, so the handler's request.payload().id() throws, and the
        // client reports the failure as an IOException.
        IOException failure = assertThrows(IOException.class, () -> runningJob.put(request -> request.jobId("j2")));
        // The message names the resource and the method that failed.
        assertEquals("error invoking Running Job put", failure.getMessage());
    }
}
