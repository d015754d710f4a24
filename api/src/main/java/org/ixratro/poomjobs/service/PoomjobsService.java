/*
 * Starts one ProcessorServer that hands every request to two processors, one built on
 * JobRegistryHandlers and one on RunnerRegistryHandlers, each with its own base path and a shared
 * JsonFactory. main picks the port and logs both base URLs.
 */
package org.ixratro.poomjobs.service;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;

import org.ixratro.poomjobs.service.api.PoomjobsJobRegistryAPIProcessor;
import org.ixratro.poomjobs.service.api.PoomjobsRunnerRegistryAPIProcessor;
import org.ixratro.rest.api.Processor;
import org.ixratro.rest.api.ProcessorServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The back end: the job registry and the runner registry APIs on one port. */
public class PoomjobsService {
    private static final Logger log = LoggerFactory.getLogger(PoomjobsService.class);

    public static void main(String[] args) throws IOException {
        // The port is the first argument, else 8080; a non-numeric argument throws
        // NumberFormatException before anything starts.
        ProcessorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log.info("job registry API at http://localhost:{}/job-registry", server.port());
        log.info("runner registry API at http://localhost:{}/runner-registry", server.port());
    }

    public static ProcessorServer start(int port) throws IOException {
        JsonFactory factory = new JsonFactory();
        Processor jobRegistry = new PoomjobsJobRegistryAPIProcessor("/job-registry", factory, new JobRegistryHandlers());
        Processor runnerRegistry = new PoomjobsRunnerRegistryAPIProcessor("/runner-registry", factory, new RunnerRegistryHandlers());
        // Each request reaches both processors in turn, the job registry first.
        return ProcessorServer.start(port, (request, response) -> {
            jobRegistry.process(request, response);
            runnerRegistry.process(request, response);
        });
    }
}
