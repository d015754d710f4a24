/*
 * Exercises the in-memory registries directly through their handler functions, with no client or
 * server. The job tests check paging ranges, version counting on patches, null-preserving updates
 * and filter combinations. The runner test checks that competency filters skip runners registered
 * without competencies, while a status filter still finds them.
 */
package org.ixratro.poomjobs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.JobCreationData;
import org.ixratro.poomjobs.api.types.JobUpdateData;
import org.ixratro.poomjobs.api.types.RunnerData;
import org.junit.jupiter.api.Test;

class RegistryRulesTest {
    private final JobRegistryHandlers jobs = new JobRegistryHandlers();

    /**
     * Names of even length get category "even" and odd lengths "odd", so "a" is odd and "bb" even.
     * The id is the part of the location after its last slash.
     */
    private String create(String name) {
        String location = this.jobs.jobCollectionPostHandler().apply(JobCollectionPostRequest.builder()
            .payload(JobCreationData.builder().name(name).category(name.length() % 2 == 0 ? "even" : "odd").build())
            .build()).status201().location();
        return location.substring(location.lastIndexOf('/') + 1);
    }

    private JobCollectionGetResponse list(String range) {
        return this.jobs.jobCollectionGetHandler().apply(JobCollectionGetRequest.builder().range(range).build());
    }

    private Job patch(String jobId, String runStatus, String exitStatus) {
        return this.jobs.jobResourcePatchHandler().apply(JobResourcePatchRequest.builder().jobId(jobId)
            .payload(JobUpdateData.builder().runStatus(runStatus).exitStatus(exitStatus).build()).build()).status200().payload();
    }

    @Test
    void rangesOfTheList() {
        // On an empty registry even the range 3-5 answers 200 with 0-0/0 instead of 416.
        assertEquals("Job 0-0/0", this.list("3-5").status200().contentRange());
        for (int i = 0; i < 150; i++) {
            this.create("job" + i);
        }
        // With no range asked for, 150 jobs give a 206 holding the first 100, indices 0 to 99.
        assertEquals("Job 0-99/150", this.list(null).status206().contentRange());
        // A request for 200 items is cut down to 100.
        assertEquals(100, this.list("0-199").status206().payload().size());
        // An end past the last index is clamped, and creation order puts job149 at index 149.
        assertEquals("job149", this.list("149-400").status206().payload().get(0).name());
        // A start equal to the size, reversed bounds, letters, a missing end, a negative start and
        // numbers beyond int range all answer 416 with an asterisk in place of the bounds.
        for (String unsatisfiable : List.of("150-151", "2-1", "a-b", "1-", "-1-2", "1234567890-1234567891")) {
            assertEquals("Job */150", this.list(unsatisfiable).status416().contentRange(), unsatisfiable);
        }
    }

    @Test
    void jobFiltersAndUpdates() {
        String first = this.create("a");
        String second = this.create("bb");
        // The version starts at 1 and each successful patch adds one.
        assertEquals("2", this.patch(first, "RUNNING", null).version());
        // A null field in the update leaves that field unchanged, so runStatus stays RUNNING.
        Job done = this.patch(first, null, "SUCCESS");
        assertEquals(List.of("3", "RUNNING", "SUCCESS"), List.of(done.version(), done.runStatus(), done.exitStatus()));
        // The filters combine with and: category odd, RUNNING and SUCCESS match only the first
        // job.
        assertEquals(List.of(done), this.jobs.jobCollectionGetHandler().apply(JobCollectionGetRequest.builder()
            .category("odd").runStatus("RUNNING").exitStatus("SUCCESS").build()).status200().payload());
        // No job matches, since the first is RUNNING and neither was created with an account id.
        assertEquals(List.of(), this.jobs.jobCollectionGetHandler().apply(JobCollectionGetRequest.builder()
            .names(List.of("a", "bb")).runStatus("PENDING").accountId("acme").build()).status200().payload());
        // A patch without a body answers 400.
        assertNotNull(this.jobs.jobResourcePatchHandler().apply(JobResourcePatchRequest.builder().jobId(second).build())
            .status400());
    }

    @Test
    void runnerFiltersSkipRunnersWithoutCompetencies() {
        RunnerRegistryHandlers runners = new RunnerRegistryHandlers();
        runners.runnerCollectionPostHandler().apply(RunnerCollectionPostRequest.builder()
            .payload(RunnerData.builder().callback("http://localhost:1/").build()).build());
        // The runner was posted with only a callback, so its competency lists are null and both
        // filters drop it.
        assertEquals(List.of(), runners.runnerCollectionGetHandler().apply(RunnerCollectionGetRequest.builder()
            .nameCompetency("build").build()).status200().payload());
        assertEquals(List.of(), runners.runnerCollectionGetHandler().apply(RunnerCollectionGetRequest.builder()
            .categoryCompetency("ci").build()).status200().payload());
        // A status-only filter still finds it, since new runners start IDLE, and its name
        // competencies stay null rather than empty.
        assertNull(runners.runnerCollectionGetHandler().apply(RunnerCollectionGetRequest.builder()
            .runtimeStatus("IDLE").build()).status200().payload().get(0).nameCompetencies());
        // Posting without a body answers 400.
        assertNotNull(runners.runnerCollectionPostHandler().apply(RunnerCollectionPostRequest.builder().build()).status400());
    }
}
