/*
 * Checks the runner API client against a fake runner served by ProcessorServer. The fake accepts a
 * PUT to /jobs/running/{id} only while it holds no job. The first PUT stores the parsed job and
 * answers 201 with a Location, and later ones answer 409 with a BUSY error that names the held
 * job. The test puts j1 and then j2, and checks that the client maps each status onto the matching
 * response field, with status201 null for the 409.
 */
package org.ixratro.poomjobs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import org.ixratro.poomjobs.api.RunningJobPutResponse;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.json.JobReader;
import org.ixratro.rest.api.ProcessorServer;
import org.ixratro.rest.api.RequestDelegate;
import org.ixratro.rest.api.client.HttpClientRequesterFactory;
import org.junit.jupiter.api.Test;

class RunnerAPIRequesterClientTest {
    private final JsonFactory jsonFactory = new JsonFactory();

    @Test
    void putsAJobToARunnerThatIsBusyAfterwards() throws IOException {
        // compareAndSet from null lets only the first PUT win, even if requests overlap on the
        // server's pooled threads.
        AtomicReference<Job> running = new AtomicReference<>();
        // Any request other than a matching PUT leaves the status unset, and the serving code
        // turns an unset status into 404.
        ProcessorServer runner = ProcessorServer.start(0, (request, response) -> {
            Matcher path = request.pathMatcher("/jobs/running/([^/]+)");
            if (request.method() == RequestDelegate.Method.PUT && path.matches()) {
                Job job = new JobReader().read(this.jsonFactory.createParser(request.payload()));
                if (running.compareAndSet(null, job)) {
                    // Location is built from the request's Host header, so it starts with baseUrl,
                    // as asserted below.
                    response.status(201).addHeader("Location", request.absolutePath("/jobs/running/" + path.group(1)));
                } else {
                    // The description carries the held job's id, so putting j2 after j1 gives
                    // "running j1".
                    response.status(409).contenType("application/json")
                        .payload("{\"code\": \"BUSY\", \"description\": \"running " + running.get().id() + "\"}", "utf-8");
                }
            }
        });
        try {
            String baseUrl = "http://localhost:" + runner.port();
            PoomjobsRunnerAPIClient.RunningJob runningJob = new PoomjobsRunnerAPIRequesterClient(
                new HttpClientRequesterFactory(), this.jsonFactory, baseUrl).runningJob();
            Job job = Job.builder().id("j1").version("1").name("build").category("ci").runStatus("PENDING").build();

            assertEquals(baseUrl + "/jobs/running/j1",
                runningJob.put(request -> request.jobId("j1").payload(job)).status201().location());
            assertEquals(job, running.get());
            // The fake still holds j1, so this PUT with id j2 is expected to get 409.
            RunningJobPutResponse busy = runningJob.put(request -> request.jobId("j2").payload(job));
            assertNull(busy.status201());
            assertEquals("BUSY", busy.status409().payload().code());
            assertEquals("running j1", busy.status409().payload().description());
        } finally {
            runner.stop();
        }
    }
}
