/*
 * Drives the runner registry through its HTTP client against a running service, with the client's
 * base URL ending in /runner-registry. It registers two runners and then checks filtering by
 * competencies and by status. It also checks paging through Content-Range, a status PATCH that
 * later GETs and listings reflect, and the BAD_REQUEST and NOT_FOUND error codes. Finally it
 * checks that a non-ASCII callback comes back unchanged after a POST and a GET. Every call goes
 * through the one RunnerCollection, and runner() reaches a single runner by its id.
 */
package org.ixratro.poomjobs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.util.List;

import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.types.Runner;
import org.ixratro.poomjobs.api.types.RunnerData;
import org.ixratro.poomjobs.api.types.RunnerStatusData;
import org.ixratro.poomjobs.service.PoomjobsService;
import org.ixratro.rest.api.ProcessorServer;
import org.ixratro.rest.api.client.HttpClientRequesterFactory;
import org.junit.jupiter.api.Test;

class RunnerRegistryOverHttpTest {

    @Test
    void registersListsGetsAndPatchesRunners() throws IOException {
        ProcessorServer server = PoomjobsService.start(0);
        try {
            PoomjobsRunnerRegistryAPIClient.RunnerCollection runners = new PoomjobsRunnerRegistryAPIRequesterClient(
                new HttpClientRequesterFactory(), new JsonFactory(), "http://localhost:" + server.port() + "/runner-registry")
                .runnerCollection();
            for (String name : List.of("build", "deploy")) {
                // Each runner gets its own name competency and shares the category ci, so the name
                // filter below tells the two apart.
                runners.post(request -> request.payload(RunnerData.builder().callback("http://localhost:1/" + name)
                    .nameCompetencies(List.of(name)).categoryCompetencies(List.of("ci")).build()));
            }

            RunnerCollectionGetResponse found = runners.get(request -> request.nameCompetency("deploy").categoryCompetency("ci"));
            // Content-Range reads "Runner first-last/total", and here 0-0/1 counts only the one
            // runner that matches both filters, not the two registered.
            assertEquals("Runner 0-0/1", found.status200().contentRange());
            Runner deploy = found.status200().payload().get(0);
            // A newly registered runner is expected to start as IDLE.
            assertEquals(List.of("http://localhost:1/deploy", "IDLE"), List.of(deploy.callback(), deploy.runtimeStatus()));
            // Range 1-1 returns only part of the two runners, so the expected answer is 206 and
            // not 200.
            assertEquals("Runner 1-1/2", runners.get(request -> request.range("1-1")).status206().contentRange());

            Runner busy = runners.runner().patch(request -> request.runnerId(deploy.id())
                .payload(RunnerStatusData.builder().status("BUSY").build())).status200().payload();
            assertEquals("BUSY", busy.runtimeStatus());
            assertEquals(busy, runners.runner().get(request -> request.runnerId(deploy.id())).status200().payload());
            // Only deploy was patched, so the BUSY filter is expected to find just that runner.
            assertEquals(List.of(busy), runners.get(request -> request.runtimeStatus("BUSY")).status200().payload());
            // A status payload with no status set is expected to be rejected with code
            // BAD_REQUEST.
            assertEquals("BAD_REQUEST", runners.runner().patch(request -> request.runnerId(deploy.id())
                .payload(RunnerStatusData.builder().build())).status400().payload().code());
            assertEquals("NOT_FOUND", runners.runner().get(request -> request.runnerId("unknown")).status404().payload().code());

            // The callback includes é to check that a non-ASCII character survives encoding both
            // ways, and the new id is read from the last path segment of Location.
            String location = runners.post(request -> request.payload(RunnerData.builder().callback("http://localhost:1/café")
                .build())).status201().location();
            assertEquals("http://localhost:1/café", runners.runner().get(request -> request
                .runnerId(location.substring(location.lastIndexOf('/') + 1))).status200().payload().callback());
        } finally {
            server.stop();
        }
    }
}
