/*
 * Starts the whole service on a free port and drives the job registry through the HTTP client, so
 * requests and answers pass through JSON over real HTTP. One test walks through create, filtered
 * and paged lists, get and a versioned patch. The other checks that each error case arrives with
 * the right status and error code and leaves the stored job unchanged.
 */
package org.ixratro.poomjobs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.util.List;

import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.JobCreationData;
import org.ixratro.poomjobs.api.types.JobUpdateData;
import org.ixratro.poomjobs.service.PoomjobsService;
import org.ixratro.rest.api.ProcessorServer;
import org.ixratro.rest.api.client.HttpClientRequesterFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobRegistryOverHttpTest {
    private ProcessorServer server;
    private String baseUrl;
    private PoomjobsJobRegistryAPIClient.JobCollection jobs;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, and server.port() reports the one chosen.
        this.server = PoomjobsService.start(0);
        // The job registry is served under /job-registry.
        this.baseUrl = "http://localhost:" + this.server.port() + "/job-registry";
        this.jobs = new PoomjobsJobRegistryAPIRequesterClient(new HttpClientRequesterFactory(), new JsonFactory(), this.baseUrl)
            .jobCollection();
    }

    @AfterEach
    void stop() {
        // Each test gets its own server, so the registry starts empty every time.
        this.server.stop();
    }

    private String create(String name, String accountId) throws IOException {
        String location = this.jobs.post(request -> request.accountId(accountId)
            .payload(JobCreationData.builder().name(name).category("ci").build())).status201().location();
        // Over HTTP the location is absolute and starts with the base URL, unlike the placeholder
        // returned in process.
        assertEquals(this.baseUrl + "/jobs/", location.substring(0, location.lastIndexOf('/') + 1));
        return location.substring(location.lastIndexOf('/') + 1);
    }

    @Test
    void createsListsGetsAndPatchesJobs() throws IOException {
        String build = this.create("build", "acme");
        String deploy = this.create("deploy", null);
        // A third job that the names filter below must leave out.
        this.create("other", null);

        // Two jobs match the names, and the range 1-1 picks the second of them, deploy, by
        // creation order.
        JobCollectionGetResponse page = this.jobs.get(request -> request.names(List.of("build", "deploy")).range("1-1"));
        assertEquals("Job 1-1/2", page.status206().contentRange());
        // The accept range reports the largest page size, 100 jobs.
        assertEquals("Job 100", page.status206().acceptRange());
        assertEquals(deploy, page.status206().payload().get(0).id());
        // Only build was created with account acme.
        assertEquals(List.of(build), this.jobs.get(request -> request.accountId("acme")).status200().payload()
            .stream().map(Job::id).toList());

        Job job = this.jobs.jobResource().get(request -> request.jobId(build)).status200().payload();
        // A new job starts at version 1 with run status PENDING and no exit status.
        assertEquals(List.of("1", "build", "ci", "PENDING", "acme"),
            List.of(job.version(), job.name(), job.category(), job.runStatus(), job.accountId()));
        assertNull(job.exitStatus());

        // currentVersion 1 matches the stored version, so the patch applies and the version
        // becomes 2.
        Job patched = this.jobs.jobResource().patch(request -> request.jobId(build).currentVersion("1")
            .payload(JobUpdateData.builder().runStatus("DONE").exitStatus("SUCCESS").build())).status200().payload();
        assertEquals(List.of("2", "DONE", "SUCCESS"), List.of(patched.version(), patched.runStatus(), patched.exitStatus()));
        assertEquals(patched, this.jobs.jobResource().get(request -> request.jobId(build)).status200().payload());

        // A non-ASCII name must survive JSON encoding in both directions.
        String cafe = this.create("café", null);
        assertEquals("café", this.jobs.jobResource().get(request -> request.jobId(cafe)).status200().payload().name());
    }

    @Test
    void answersErrors() throws IOException {
        String build = this.create("build", null);

        JobCollectionGetResponse outOfRange = this.jobs.get(request -> request.range("5-1"));
        assertEquals("Job */1", outOfRange.status416().contentRange());
        assertEquals("RANGE_NOT_SATISFIABLE", outOfRange.status416().payload().code());
        // A job without a category is refused with 400.
        assertEquals("BAD_REQUEST", this.jobs.post(request -> request
            .payload(JobCreationData.builder().name("nameless category").build())).status400().payload().code());
        // A currentVersion that differs from the stored version 1 is refused with 400.
        assertEquals("BAD_REQUEST", this.jobs.jobResource().patch(request -> request.jobId(build).currentVersion("7")
            .payload(JobUpdateData.builder().runStatus("DONE").build())).status400().payload().code());
        assertEquals("NOT_FOUND", this.jobs.jobResource().get(request -> request.jobId("unknown")).status404().payload().code());
        assertEquals("NOT_FOUND", this.jobs.jobResource().patch(request -> request.jobId("unknown")
            .payload(JobUpdateData.builder().build())).status404().payload().code());
        // None of the refused calls changed the job, so it is still at version 1.
        assertEquals("1", this.jobs.jobResource().get(request -> request.jobId(build)).status200().payload().version());
    }
}
