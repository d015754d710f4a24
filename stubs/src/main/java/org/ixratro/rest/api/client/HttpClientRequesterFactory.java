// Stand-in for the maker's REST framework (org.ixratro.rest.api.client): requesters over the JDK's
// java.net.http.HttpClient (HTTP/1.1), written from the callers in this repository.
package org.ixratro.rest.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpClientRequesterFactory implements RequesterFactory {
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @Override
    public Requester create(UrlProvider urlProvider) {
        return new HttpClientRequester(urlProvider);
    }

    private class HttpClientRequester implements Requester {
        private final UrlProvider urlProvider;
        private final StringBuilder query = new StringBuilder();
        private final List<String> headers = new ArrayList<>();
        private String path = "";

        HttpClientRequester(UrlProvider urlProvider) {
            this.urlProvider = urlProvider;
        }

        @Override
        public Requester parameter(String name, String value) {
            this.query.append(this.query.length() == 0 ? "?" : "&")
                .append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        @Override
        public Requester parameter(String name, List<String> values) {
            values.forEach(value -> this.parameter(name, value));
            return this;
        }

        @Override
        public Requester header(String name, String value) {
            this.headers.add(name);
            this.headers.add(value);
            return this;
        }

        @Override
        public Requester path(String path) {
            this.path = path;
            return this;
        }

        @Override
        public ResponseDelegate get() throws IOException {
            return this.send("GET", null, new byte[0]);
        }

        @Override
        public ResponseDelegate post(String contentType, byte[] body) throws IOException {
            return this.send("POST", contentType, body);
        }

        @Override
        public ResponseDelegate put(String contentType, byte[] body) throws IOException {
            return this.send("PUT", contentType, body);
        }

        @Override
        public ResponseDelegate patch(String contentType, byte[] body) throws IOException {
            return this.send("PATCH", contentType, body);
        }

        private ResponseDelegate send(String method, String contentType, byte[] body) throws IOException {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(this.urlProvider.baseUrl() + this.path + this.query))
                .method(method, body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
            if (contentType != null) {
                request.header("Content-Type", contentType);
            }
            if (!this.headers.isEmpty()) {
                request.headers(this.headers.toArray(String[]::new));
            }
            try {
                return new HttpClientResponse(HttpClientRequesterFactory.this.client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while sending " + method + " " + this.path);
            }
        }
    }

    private static class HttpClientResponse implements ResponseDelegate {
        private final HttpResponse<InputStream> response;

        HttpClientResponse(HttpResponse<InputStream> response) {
            this.response = response;
        }

        @Override
        public int code() {
            return this.response.statusCode();
        }

        @Override
        public String[] header(String name) {
            List<String> values = this.response.headers().allValues(name);
            return values.isEmpty() ? null : values.toArray(String[]::new);
        }

        @Override
        public InputStream bodyStream() {
            return this.response.body();
        }

        @Override
        public void close() throws IOException {
            this.response.body().close();
        }
    }
}
