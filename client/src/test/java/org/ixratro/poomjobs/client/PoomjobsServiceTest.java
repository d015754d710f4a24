/*
 * Starts the service and checks, with plain JDK HTTP requests, that the job registry and the
 * runner registry both answer on the one port it listens on. A path under neither prefix is
 * expected to get 404, and malformed POST bodies are expected to get 400. Each request goes
 * through send, which keeps only the status code. The server is stopped in a finally block, so it
 * stops even when an assertion fails.
 */
package org.ixratro.poomjobs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.ixratro.poomjobs.service.PoomjobsService;
import org.ixratro.rest.api.ProcessorServer;
import org.junit.jupiter.api.Test;

class PoomjobsServiceTest {
    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * A builder with no method set sends a GET, and the body is discarded because only the status
     * is compared.
     */
    private int send(HttpRequest.Builder request) throws Exception {
        return this.http.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void servesBothApisOnOnePortAndRejectsABodyThatIsNotJson() throws Exception {
        ProcessorServer server = PoomjobsService.start(0);
        try {
            // The URL is built from server.port(), not from the number passed to start, because
            // that number is 0.
            String base = "http://localhost:" + server.port();
            assertEquals(200, this.send(HttpRequest.newBuilder(URI.create(base + "/job-registry/jobs"))));
            assertEquals(200, this.send(HttpRequest.newBuilder(URI.create(base + "/runner-registry/runners"))));
            assertEquals(404, this.send(HttpRequest.newBuilder(URI.create(base + "/other/jobs"))));
            assertEquals(400, this.send(HttpRequest.newBuilder(URI.create(base + "/job-registry/jobs"))
                .POST(HttpRequest.BodyPublishers.ofString("not json"))));
            // This body is valid JSON, but callback holds an object, so the test expects 400 for a
            // field of the wrong type and not only for text that fails to parse.
            assertEquals(400, this.send(HttpRequest.newBuilder(URI.create(base + "/runner-registry/runners"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"callback\": {\"not\": \"a string\"}}"))));
        } finally {
            server.stop();
        }
    }
}
