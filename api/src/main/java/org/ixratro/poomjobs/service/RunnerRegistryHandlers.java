/*
 * Keeps runners in an in-memory map and serves the four runner registry operations on it. Each
 * handler getter hands out a method reference, and the four methods share the map under the
 * instance lock. Registering creates a runner with a fresh random id and status IDLE. The list
 * filters and pages runners in insertion order, and lookup answers 404 for unknown ids. The patch
 * swaps in a rebuilt runner that differs only in its runtime status.
 */
package org.ixratro.poomjobs.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.ixratro.poomjobs.api.PoomjobsRunnerRegistryAPIHandlers;
import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostResponse;
import org.ixratro.poomjobs.api.RunnerGetRequest;
import org.ixratro.poomjobs.api.RunnerGetResponse;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunnerPatchResponse;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status200;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status206;
import org.ixratro.poomjobs.api.runnercollectiongetresponse.Status416;
import org.ixratro.poomjobs.api.runnercollectionpostresponse.Status201;
import org.ixratro.poomjobs.api.runnercollectionpostresponse.Status400;
import org.ixratro.poomjobs.api.runnergetresponse.Status404;
import org.ixratro.poomjobs.api.types.Error;
import org.ixratro.poomjobs.api.types.Runner;

/** The runner registry, kept in memory in creation order. */
public class RunnerRegistryHandlers implements PoomjobsRunnerRegistryAPIHandlers {
    /**
     * Keyed by runner id. Insertion order becomes the list order, and a put on an existing key
     * keeps its place, so patching a runner does not move it. LinkedHashMap is not thread-safe by
     * itself, so every access goes through a synchronized method.
     */
    private final Map<String, Runner> runners = new LinkedHashMap<>();

    @Override
    public Function<RunnerCollectionGetRequest, RunnerCollectionGetResponse> runnerCollectionGetHandler() {
        // All handlers obtained from one instance are bound to it and so share the same map.
        return this::list;
    }

    @Override
    public Function<RunnerCollectionPostRequest, RunnerCollectionPostResponse> runnerCollectionPostHandler() {
        return this::register;
    }

    @Override
    public Function<RunnerGetRequest, RunnerGetResponse> runnerGetHandler() {
        return this::find;
    }

    @Override
    public Function<RunnerPatchRequest, RunnerPatchResponse> runnerPatchHandler() {
        return this::update;
    }

    /**
     * Runs the three filters, then lets Range choose between 416, 206 and 200. A null filter lets
     * every runner through. When a competency filter is set, a runner whose list is null is
     * dropped instead of failing. Example: nameCompetency "build" against runners with [build,
     * test], null and [deploy] keeps only the first.
     */
    private synchronized RunnerCollectionGetResponse list(RunnerCollectionGetRequest request) {
        // toList materializes the matches while the lock is held, so the paging below works on a
        // fixed snapshot.
        List<Runner> found = this.runners.values().stream()
            .filter(runner -> request.nameCompetency() == null
                || (runner.nameCompetencies() != null && runner.nameCompetencies().contains(request.nameCompetency())))
            .filter(runner -> request.categoryCompetency() == null
                || (runner.categoryCompetencies() != null && runner.categoryCompetencies().contains(request.categoryCompetency())))
            .filter(runner -> request.runtimeStatus() == null || request.runtimeStatus().equals(runner.runtimeStatus()))
            .toList();
        // Range gets the filtered count, not the registry size, so the content range counts only
        // matching runners.
        Range range = new Range("Runner", request.range(), found.size());
        RunnerCollectionGetResponse.Builder response = RunnerCollectionGetResponse.builder();
        // Checked before the partial case and returns at once, so a 416 never carries runners.
        if (!range.satisfiable()) {
            return response.status416(Status416.builder()
                .contentRange(range.contentRange()).acceptRange(range.acceptRange())
                .payload(error("RANGE_NOT_SATISFIABLE", "range " + request.range() + " is not satisfiable"))
                .build()).build();
        }
        // Only a partial range slices the list through range.of; the 200 branch returns the whole
        // filtered list.
        if (range.partial()) {
            return response.status206(Status206.builder()
                .contentRange(range.contentRange()).acceptRange(range.acceptRange()).payload(range.of(found))
                .build()).build();
        }
        return response.status200(Status200.builder()
            .contentRange(range.contentRange()).acceptRange(range.acceptRange()).payload(found)
            .build()).build();
    }

    /**
     * A null body gets 400 before anything is stored. Otherwise callback and both competency lists
     * are copied from the body as given, nulls included, and the status always starts as IDLE.
     */
    private synchronized RunnerCollectionPostResponse register(RunnerCollectionPostRequest request) {
        if (request.payload() == null) {
            return RunnerCollectionPostResponse.builder().status400(Status400.builder()
                .payload(error("BAD_REQUEST", "a runner needs a body"))
                .build()).build();
        }
        // A random UUID gives each registration its own key, so runners with identical data do not
        // overwrite each other.
        Runner runner = Runner.builder().id(UUID.randomUUID().toString()).callback(request.payload().callback())
            .nameCompetencies(request.payload().nameCompetencies())
            .categoryCompetencies(request.payload().categoryCompetencies())
            .runtimeStatus("IDLE").build();
        this.runners.put(runner.id(), runner);
        // The location keeps the literal %API_PATH% prefix; in-process callers receive it
        // unchanged, as the client test checks for the job registry.
        return RunnerCollectionPostResponse.builder()
            .status201(Status201.builder().location("%API_PATH%/runners/" + runner.id()).build())
            .build();
    }

    /**
     * Plain lookup by id. The 200 type is fully qualified because the imported Status200 belongs
     * to the list response.
     */
    private synchronized RunnerGetResponse find(RunnerGetRequest request) {
        Runner runner = this.runners.get(request.runnerId());
        if (runner == null) {
            return RunnerGetResponse.builder().status404(Status404.builder()
                .payload(error("NOT_FOUND", "no runner " + request.runnerId()))
                .build()).build();
        }
        return RunnerGetResponse.builder()
            .status200(org.ixratro.poomjobs.api.runnergetresponse.Status200.builder().payload(runner).build())
            .build();
    }

    /**
     * The 404 check runs first, so an unknown id with no body answers 404, not 400. A body without
     * a status is rejected with 400.
     */
    private synchronized RunnerPatchResponse update(RunnerPatchRequest request) {
        Runner runner = this.runners.get(request.runnerId());
        if (runner == null) {
            return RunnerPatchResponse.builder().status404(org.ixratro.poomjobs.api.runnerpatchresponse.Status404.builder()
                .payload(error("NOT_FOUND", "no runner " + request.runnerId()))
                .build()).build();
        }
        if (request.payload() == null || request.payload().status() == null) {
            return RunnerPatchResponse.builder().status400(org.ixratro.poomjobs.api.runnerpatchresponse.Status400.builder()
                .payload(error("BAD_REQUEST", "a runner update needs a status"))
                .build()).build();
        }
        // Rebuilt rather than modified: id, callback and both competency lists come from the
        // stored runner, and only the status comes from the body.
        Runner updated = Runner.builder().id(runner.id()).callback(runner.callback())
            .nameCompetencies(runner.nameCompetencies()).categoryCompetencies(runner.categoryCompetencies())
            .runtimeStatus(request.payload().status()).build();
        // Same key, so the entry is replaced in place and keeps its list position.
        this.runners.put(updated.id(), updated);
        return RunnerPatchResponse.builder()
            .status200(org.ixratro.poomjobs.api.runnerpatchresponse.Status200.builder().payload(updated).build())
            .build();
    }

    /**
     * Builds the error payload shared by the 400, 404 and 416 answers.
     */
    private static Error error(String code, String description) {
        return Error.builder().code(code).description(description).build();
    }
}
