/*
 * Serves the job registry API from an in-memory map: each handler getter returns a method
 * reference, and those methods list, create, read and update jobs. All four methods are
 * synchronized on this instance, so the map is only touched under that lock and each request sees
 * one consistent state. Listing filters the map in insertion order and pages the result through
 * Range; creating and updating store new immutable Job values, and each failure is returned as an
 * Error payload in the matching response variant rather than thrown.
 */
package org.ixratro.poomjobs.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.ixratro.poomjobs.api.JobCollectionGetRequest;
import org.ixratro.poomjobs.api.JobCollectionGetResponse;
import org.ixratro.poomjobs.api.JobCollectionPostRequest;
import org.ixratro.poomjobs.api.JobCollectionPostResponse;
import org.ixratro.poomjobs.api.JobResourceGetRequest;
import org.ixratro.poomjobs.api.JobResourceGetResponse;
import org.ixratro.poomjobs.api.JobResourcePatchRequest;
import org.ixratro.poomjobs.api.JobResourcePatchResponse;
import org.ixratro.poomjobs.api.PoomjobsJobRegistryAPIHandlers;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status200;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status206;
import org.ixratro.poomjobs.api.jobcollectiongetresponse.Status416;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status201;
import org.ixratro.poomjobs.api.jobcollectionpostresponse.Status400;
import org.ixratro.poomjobs.api.jobresourcegetresponse.Status404;
import org.ixratro.poomjobs.api.types.Error;
import org.ixratro.poomjobs.api.types.Job;
import org.ixratro.poomjobs.api.types.JobCreationData;
import org.ixratro.poomjobs.api.types.JobUpdateData;

/** The job registry, kept in memory in creation order. */
public class JobRegistryHandlers implements PoomjobsJobRegistryAPIHandlers {
    /**
     * Keyed by job id; LinkedHashMap keeps creation order, and putting an existing key on update
     * keeps the job in its original place.
     */
    private final Map<String, Job> jobs = new LinkedHashMap<>();

    @Override
    public Function<JobCollectionGetRequest, JobCollectionGetResponse> jobCollectionGetHandler() {
        return this::list;
    }

    @Override
    public Function<JobCollectionPostRequest, JobCollectionPostResponse> jobCollectionPostHandler() {
        return this::create;
    }

    @Override
    public Function<JobResourceGetRequest, JobResourceGetResponse> jobResourceGetHandler() {
        return this::find;
    }

    @Override
    public Function<JobResourcePatchRequest, JobResourcePatchResponse> jobResourcePatchHandler() {
        return this::update;
    }

    /**
     * Each filter passes when its request parameter is null; names matches when the job name is
     * any listed value, the others need exact equality.
     */
    private synchronized JobCollectionGetResponse list(JobCollectionGetRequest request) {
        List<Job> found = this.jobs.values().stream()
            .filter(job -> request.names() == null || request.names().contains(job.name()))
            .filter(job -> wanted(request.category(), job.category()))
            .filter(job -> wanted(request.runStatus(), job.runStatus()))
            .filter(job -> wanted(request.exitStatus(), job.exitStatus()))
            .filter(job -> wanted(request.accountId(), job.accountId()))
            .toList();
        // The range applies to the filtered list, so with 250 matches and range "0-99" the reply
        // is a 206 with content range "Job 0-99/250".
        Range range = new Range("Job", request.range(), found.size());
        JobCollectionGetResponse.Builder response = JobCollectionGetResponse.builder();
        // This check must come before slicing, since an unsatisfiable range has no valid start and
        // end to cut the list by.
        if (!range.satisfiable()) {
            return response.status416(Status416.builder()
                .contentRange(range.contentRange()).acceptRange(range.acceptRange())
                .payload(error("RANGE_NOT_SATISFIABLE", "range " + request.range() + " is not satisfiable"))
                .build()).build();
        }
        if (range.partial()) {
            return response.status206(Status206.builder()
                .contentRange(range.contentRange()).acceptRange(range.acceptRange()).payload(range.of(found))
                .build()).build();
        }
        // Reached when the range covers the whole filtered list, including an empty one, so found
        // is returned unsliced.
        return response.status200(Status200.builder()
            .contentRange(range.contentRange()).acceptRange(range.acceptRange()).payload(found)
            .build()).build();
    }

    private synchronized JobCollectionPostResponse create(JobCollectionPostRequest request) {
        JobCreationData data = request.payload();
        // Both fields are required; a missing body and a missing field get the same 400 error.
        if (data == null || data.name() == null || data.category() == null) {
            return JobCollectionPostResponse.builder().status400(Status400.builder()
                .payload(error("BAD_REQUEST", "a job needs a name and a category"))
                .build()).build();
        }
        // New jobs start at version "1" with runStatus "PENDING", a random UUID id and no
        // exitStatus; accountId comes from the request, not from the body.
        Job job = Job.builder().id(UUID.randomUUID().toString()).version("1").name(data.name())
            .category(data.category()).runStatus("PENDING").accountId(request.accountId()).build();
        this.jobs.put(job.id(), job);
        return JobCollectionPostResponse.builder()
            .status201(Status201.builder().location("%API_PATH%/jobs/" + job.id()).build())
            .build();
    }

    private synchronized JobResourceGetResponse find(JobResourceGetRequest request) {
        Job job = this.jobs.get(request.jobId());
        if (job == null) {
            return JobResourceGetResponse.builder().status404(Status404.builder()
                .payload(error("NOT_FOUND", "no job " + request.jobId()))
                .build()).build();
        }
        return JobResourceGetResponse.builder()
            .status200(org.ixratro.poomjobs.api.jobresourcegetresponse.Status200.builder().payload(job).build())
            .build();
    }

    private synchronized JobResourcePatchResponse update(JobResourcePatchRequest request) {
        // Lookup comes before body validation, so an unknown id gives 404 even when the body is
        // missing.
        Job job = this.jobs.get(request.jobId());
        if (job == null) {
            return JobResourcePatchResponse.builder().status404(org.ixratro.poomjobs.api.jobresourcepatchresponse.Status404.builder()
                .payload(error("NOT_FOUND", "no job " + request.jobId()))
                .build()).build();
        }
        JobUpdateData data = request.payload();
        // currentVersion is optional: when given it must equal the stored version exactly, as
        // strings, otherwise the update is refused with a 400 naming both versions.
        if (data == null || (request.currentVersion() != null && !request.currentVersion().equals(job.version()))) {
            return JobResourcePatchResponse.builder().status400(org.ixratro.poomjobs.api.jobresourcepatchresponse.Status400.builder()
                .payload(error("BAD_REQUEST", data == null
                    ? "a job update needs a body"
                    : "job " + job.id() + " is at version " + job.version() + ", not " + request.currentVersion()))
                .build()).build();
        }
        // The version is parsed and incremented, so "3" becomes "4"; null update fields keep the
        // stored values, and name, category and accountId are never changed here.
        Job updated = Job.builder().id(job.id()).version(String.valueOf(Integer.parseInt(job.version()) + 1))
            .name(job.name()).category(job.category())
            .runStatus(data.runStatus() != null ? data.runStatus() : job.runStatus())
            .exitStatus(data.exitStatus() != null ? data.exitStatus() : job.exitStatus())
            .accountId(job.accountId()).build();
        this.jobs.put(updated.id(), updated);
        return JobResourcePatchResponse.builder()
            .status200(org.ixratro.poomjobs.api.jobresourcepatchresponse.Status200.builder().payload(updated).build())
            .build();
    }

    /**
     * A null filter value means no filtering; otherwise the stored value must be equal, so a
     * stored null never matches a non-null filter.
     */
    private static boolean wanted(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static Error error(String code, String description) {
        return Error.builder().code(code).description(description).build();
    }
}
