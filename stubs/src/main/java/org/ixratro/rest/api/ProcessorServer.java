// Stand-in for the maker's REST framework (org.ixratro.rest.api): serves a Processor over the JDK's
// com.sun.net.httpserver.HttpServer, written from the callers in this repository.
package org.ixratro.rest.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessorServer {
    private static final System.Logger log = System.getLogger(ProcessorServer.class.getName());
    private static final Pattern URI_PARAMETER = Pattern.compile("\\{(\\w+)\\}");

    private final HttpServer server;
    private final ExecutorService executor;

    private ProcessorServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Serves every request on the port (0: a free one) through the processor. */
    public static ProcessorServer start(int port, Processor processor) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> serve(exchange, processor));
        server.start();
        return new ProcessorServer(server, executor);
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
        this.executor.shutdownNow();
    }

    private static void serve(HttpExchange exchange, Processor processor) throws IOException {
        Response response = new Response();
        try {
            processor.process(new Request(exchange), response);
        } catch (Exception e) {
            log.log(System.Logger.Level.ERROR, "processor failed on " + exchange.getRequestURI(), e);
            response = new Response().status(500);
        }
        exchange.getResponseHeaders().putAll(response.headers);
        int status = response.status == 0 ? 404 : response.status;
        exchange.sendResponseHeaders(status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static class Request implements RequestDelegate {
        private final HttpExchange exchange;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        @Override
        public Matcher pathMatcher(String regex) {
            return Pattern.compile(regex).matcher(this.exchange.getRequestURI().getPath());
        }

        @Override
        public Method method() {
            return Method.valueOf(this.exchange.getRequestMethod());
        }

        @Override
        public Map<String, List<String>> queryParameters() {
            Map<String, List<String>> parameters = new LinkedHashMap<>();
            String query = this.exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String parameter : query.split("&")) {
                    String[] nameAndValue = parameter.split("=", 2);
                    parameters.computeIfAbsent(decode(nameAndValue[0]), name -> new ArrayList<>())
                        .add(nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
                }
            }
            return parameters;
        }

        private static String decode(String value) {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, List<String>> headers() {
            return this.exchange.getRequestHeaders();
        }

        @Override
        public InputStream payload() {
            return this.exchange.getRequestBody();
        }

        @Override
        public Map<String, List<String>> uriParameters(String pathExpression) {
            List<String> names = new ArrayList<>();
            Matcher matcher = this.pathMatcher(URI_PARAMETER.matcher(pathExpression).replaceAll(parameter -> {
                names.add(parameter.group(1));
                return "([^/]+)";
            }));
            Map<String, List<String>> parameters = new HashMap<>();
            if (matcher.matches()) {
                for (int i = 0; i < names.size(); i++) {
                    parameters.put(names.get(i), List.of(matcher.group(i + 1)));
                }
            }
            return parameters;
        }

        @Override
        public String absolutePath(String relative) {
            return "http://" + this.exchange.getRequestHeaders().getFirst("Host") + relative;
        }
    }

    private static class Response implements ResponseDelegate {
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private int status;
        private byte[] body = new byte[0];

        @Override
        public Response status(int code) {
            this.status = code;
            return this;
        }

        @Override
        public Response addHeader(String name, String... values) {
            this.headers.computeIfAbsent(name, key -> new ArrayList<>()).addAll(List.of(values));
            return this;
        }

        @Override
        public Response contenType(String contentType) {
            return this.addHeader("Content-Type", contentType);
        }

        @Override
        public Response payload(String body, String charset) {
            this.body = body.getBytes(Charset.forName(charset));
            return this;
        }
    }
}
