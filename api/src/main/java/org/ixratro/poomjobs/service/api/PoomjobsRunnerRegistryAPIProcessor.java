/*
 * Routes runner-registry HTTP requests found under a configurable API path. The collection path
 * takes GET and POST, and the single-runner path takes GET and PATCH. Each branch builds a typed
 * request from query parameters, URI parameters or a JSON body, and passes it to the matching
 * function of the injected handlers. It then turns the first non-null status in the returned
 * response into an HTTP status, headers and a JSON body. Bodies are written through the shared
 * JsonFactory into an in-memory buffer and handed over as a UTF-8 string. No response is written
 * when a request matches no route and method, when the handler returns null, or when the handler
 * sets no status.
 */
package org.ixratro.poomjobs.service.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.ixratro.poomjobs.api.PoomjobsRunnerRegistryAPIHandlers;
import org.ixratro.poomjobs.api.RunnerCollectionGetRequest;
import org.ixratro.poomjobs.api.RunnerCollectionGetResponse;
import org.ixratro.poomjobs.api.RunnerCollectionPostRequest;
import org.ixratro.poomjobs.api.RunnerCollectionPostResponse;
import org.ixratro.poomjobs.api.RunnerGetRequest;
import org.ixratro.poomjobs.api.RunnerGetResponse;
import org.ixratro.poomjobs.api.RunnerPatchRequest;
import org.ixratro.poomjobs.api.RunnerPatchResponse;
import org.ixratro.poomjobs.api.types.Runner;
import org.ixratro.poomjobs.api.types.json.ErrorWriter;
import org.ixratro.poomjobs.api.types.json.RunnerDataReader;
import org.ixratro.poomjobs.api.types.json.RunnerStatusDataReader;
import org.ixratro.poomjobs.api.types.json.RunnerWriter;
import org.ixratro.rest.api.Processor;
import org.ixratro.rest.api.RequestDelegate;
import org.ixratro.rest.api.ResponseDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All three fields are final and set only in the constructor, so every call to process works on
 * the same configuration.
 */
public class PoomjobsRunnerRegistryAPIProcessor implements Processor {

    /**
     * Used only to record the cause when a POST or PATCH body cannot be read.
     */
    static private Logger log = LoggerFactory.getLogger(PoomjobsRunnerRegistryAPIProcessor.class);
	/**
	 * Joined into the route regexes and the URI templates as raw text, and passed to absolutePath
	 * when headers are substituted.
	 */
	private final String apiPath;
	/**
	 * Creates every parser and generator this processor uses.
	 */
	private final JsonFactory factory;
	/**
	 * Supplies one function per operation, looked up again on each request.
	 */
	private final PoomjobsRunnerRegistryAPIHandlers handlers;

	public PoomjobsRunnerRegistryAPIProcessor(String apiPath, JsonFactory factory, PoomjobsRunnerRegistryAPIHandlers handlers) {
		this.apiPath = apiPath;
		this.factory = factory;
		this.handlers = handlers;
	}

	@Override
	public void process(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
		// The trailing "/?" makes the slash optional, so with apiPath "/api" both "/api/runners"
		// and "/api/runners/" match.
		if(requestDelegate.pathMatcher(this.apiPath + "/runners/?").matches()) {
			if(requestDelegate.method().equals(RequestDelegate.Method.GET)) {
				this.processRunnerCollectionGetRequest(requestDelegate, responseDelegate);
				return;
			}
			// Any other method on the collection path also fails the single-runner check below,
			// because that pattern needs a non-empty segment after "/runners/". Such a request
			// returns with nothing written.
			if(requestDelegate.method().equals(RequestDelegate.Method.POST)) {
				this.processRunnerCollectionPostRequest(requestDelegate, responseDelegate);
				return;
			}
		}
		// "[^/]+" allows exactly one segment, so "/api/runners/r1" matches and "/api/runners/r1/x"
		// matches neither route.
		if(requestDelegate.pathMatcher(this.apiPath + "/runners/[^/]+/?").matches()) {
			if(requestDelegate.method().equals(RequestDelegate.Method.GET)) {
				this.processRunnerGetRequest(requestDelegate, responseDelegate);
				return;
			}
			if(requestDelegate.method().equals(RequestDelegate.Method.PATCH)) {
				this.processRunnerPatchRequest(requestDelegate, responseDelegate);
				return;
			}
		}
	}

	/**
	 * Each of the four query parameters keeps only its first value and becomes null when it is
	 * absent or has no values. For example, "?range=0-9&range=10-19" yields "0-9".
	 */
	private void processRunnerCollectionGetRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
		RunnerCollectionGetRequest.Builder requestBuilder = RunnerCollectionGetRequest.builder();
		String range = requestDelegate.queryParameters().get("range") == null || requestDelegate.queryParameters().get("range").isEmpty() ? null : requestDelegate.queryParameters().get("range").get(0);
		requestBuilder.range(range);
		String nameCompetency = requestDelegate.queryParameters().get("nameCompetency") == null || requestDelegate.queryParameters().get("nameCompetency").isEmpty() ? null : requestDelegate.queryParameters().get("nameCompetency").get(0);
		requestBuilder.nameCompetency(nameCompetency);
		String categoryCompetency = requestDelegate.queryParameters().get("categoryCompetency") == null || requestDelegate.queryParameters().get("categoryCompetency").isEmpty() ? null : requestDelegate.queryParameters().get("categoryCompetency").get(0);
		requestBuilder.categoryCompetency(categoryCompetency);
		String runtimeStatus = requestDelegate.queryParameters().get("runtimeStatus") == null || requestDelegate.queryParameters().get("runtimeStatus").isEmpty() ? null : requestDelegate.queryParameters().get("runtimeStatus").get(0);
		requestBuilder.runtimeStatus(runtimeStatus);

		// The status branches are tested in the order 200, 206, 416, 500, so if a response carried
		// several statuses only the first would be sent.
		RunnerCollectionGetResponse response = this.handlers.runnerCollectionGetHandler().apply(requestBuilder.build());
		if(response != null) {
			if(response.status200() != null) {
				responseDelegate.status(200);
				// The header text goes through substituted, so a "%API_PATH%" token in it becomes
				// the absolute API path.
				if(response.status200().contentRange() != null) {
			        responseDelegate.addHeader("Content-Range", new String[] { this.substituted(requestDelegate, response.status200().contentRange() ) });
				}
				if(response.status200().acceptRange() != null) {
			        responseDelegate.addHeader("Accept-Range", new String[] { this.substituted(requestDelegate, response.status200().acceptRange() ) });
				}
				// The content type is set even when the payload is null, in which case no body is
				// written.
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status200().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						// The generator closes, and so flushes, at the end of this inner block,
						// before the buffer is read below. Reading the buffer inside the block
						// could miss output the generator still holds.
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							// Null list elements become JSON nulls, so element positions match the
							// handler's list. For example, [r1, null] is written as [{...}, null].
							generator.writeStartArray();
							for (Runner element : response.status200().payload()) {
									if(element != null) {
										new RunnerWriter().write(generator, element);
									} else {
										generator.writeNull();
									}
							}
							generator.writeEndArray();
						}
 						// The buffer is decoded as UTF-8 to match the charset declared in the
 						// content type.
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status206() != null) {
				responseDelegate.status(206);
				if(response.status206().contentRange() != null) {
			        responseDelegate.addHeader("Content-Range", new String[] { this.substituted(requestDelegate, response.status206().contentRange() ) });
				}
				if(response.status206().acceptRange() != null) {
			        responseDelegate.addHeader("Accept-Range", new String[] { this.substituted(requestDelegate, response.status206().acceptRange() ) });
				}
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status206().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							generator.writeStartArray();
							for (Runner element : response.status206().payload()) {
									if(element != null) {
										new RunnerWriter().write(generator, element);
									} else {
										generator.writeNull();
									}
							}
							generator.writeEndArray();
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status416() != null) {
				responseDelegate.status(416);
				if(response.status416().contentRange() != null) {
			        responseDelegate.addHeader("Content-Range", new String[] { this.substituted(requestDelegate, response.status416().contentRange() ) });
				}
				if(response.status416().acceptRange() != null) {
			        responseDelegate.addHeader("Accept-Range", new String[] { this.substituted(requestDelegate, response.status416().acceptRange() ) });
				}
				responseDelegate.contenType("application/json; charset=utf-8");
				// The 416 branch writes a single error object rather than an array, but it keeps
				// the same range headers as 200 and 206.
				if(response.status416().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status416().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status500() != null) {
				// Unlike the other three branches, a 500 sends no range headers.
				responseDelegate.status(500);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status500().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status500().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			}
		}
	}
	/**
	 * The body is parsed before the handler is called. Any IOException during the read, which
	 * includes Jackson's parse exceptions, sends a plain-text 400 and skips the handler.
	 */
	private void processRunnerCollectionPostRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
		RunnerCollectionPostRequest.Builder requestBuilder = RunnerCollectionPostRequest.builder();
		try {
			try(InputStream payload = requestDelegate.payload()) {
				// Only the input stream is closed by the try-with-resources; the parser is left to
				// go out of scope.
				JsonParser parser = this.factory.createParser(payload);
				requestBuilder.payload(new RunnerDataReader().read(parser));
			}
		} catch (IOException e) {
			// This 400 is plain text with no content type set, unlike the JSON 400 a handler can
			// return.
			responseDelegate.status(400).payload("bad request body, see logs", "utf-8");
			log.warn("malformed request", e);
			return;
		}

		// The status branches are tested in the order 201, 400, 500.
		RunnerCollectionPostResponse response = this.handlers.runnerCollectionPostHandler().apply(requestBuilder.build());
		if(response != null) {
			// A 201 sends only a status and an optional Location header, with no body.
			if(response.status201() != null) {
				responseDelegate.status(201);
				if(response.status201().location() != null) {
			        // For example, a location of "%API_PATH%/runners/r1" has the token replaced by
			        // the absolute form of apiPath.
			        responseDelegate.addHeader("Location", new String[] { this.substituted(requestDelegate, response.status201().location() ) });
				}
			} else if(response.status400() != null) {
				responseDelegate.status(400);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status400().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status400().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status500() != null) {
				responseDelegate.status(500);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status500().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status500().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			}
		}
	}
	/**
	 * Reads a single runner. Its only input is the path segment named by the template.
	 */
	private void processRunnerGetRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
		RunnerGetRequest.Builder requestBuilder = RunnerGetRequest.builder();
		// The template mirrors the route regex above. If the two patterns differ, a path could
		// match the route while yielding no runnerId.
		Map<String, List<String>> uriParameters = requestDelegate.uriParameters(this.apiPath + "/runners/{runnerId}/?");
		// A missing or empty value list gives null rather than an exception, so the handler must
		// cope with a null id.
		String runnerId = uriParameters.get("runnerId") == null || uriParameters.get("runnerId").isEmpty() ? null : uriParameters.get("runnerId").get(0);
		requestBuilder.runnerId(runnerId);

		// The status branches are tested in the order 200, 404, 500.
		RunnerGetResponse response = this.handlers.runnerGetHandler().apply(requestBuilder.build());
		if(response != null) {
			if(response.status200() != null) {
				responseDelegate.status(200);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status200().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							// A single runner is written as one object, not wrapped in an array.
							new RunnerWriter().write(generator, response.status200().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status404() != null) {
				responseDelegate.status(404);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status404().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status404().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status500() != null) {
				responseDelegate.status(500);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status500().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status500().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			}
		}
	}
	/**
	 * The body is read with a different reader than POST uses. Because it is parsed before
	 * runnerId is extracted, a malformed body returns 400 whatever the path segment holds.
	 */
	private void processRunnerPatchRequest(RequestDelegate requestDelegate, ResponseDelegate responseDelegate) throws IOException {
		RunnerPatchRequest.Builder requestBuilder = RunnerPatchRequest.builder();
		try {
			try(InputStream payload = requestDelegate.payload()) {
				JsonParser parser = this.factory.createParser(payload);
				requestBuilder.payload(new RunnerStatusDataReader().read(parser));
			}
		} catch (IOException e) {
			// The same plain-text 400 as POST; the handler is never reached.
			responseDelegate.status(400).payload("bad request body, see logs", "utf-8");
			log.warn("malformed request", e);
			return;
		}

		// Same template as the single-runner GET, so both operations take the id from the same
		// segment.
		Map<String, List<String>> uriParameters = requestDelegate.uriParameters(this.apiPath + "/runners/{runnerId}/?");
		String runnerId = uriParameters.get("runnerId") == null || uriParameters.get("runnerId").isEmpty() ? null : uriParameters.get("runnerId").get(0);
		requestBuilder.runnerId(runnerId);

		// The status branches are tested in the order 200, 400, 404, 500.
		RunnerPatchResponse response = this.handlers.runnerPatchHandler().apply(requestBuilder.build());
		if(response != null) {
			if(response.status200() != null) {
				responseDelegate.status(200);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status200().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							// On success the body is the runner as RunnerWriter writes it, in the
							// same form as the single-runner GET.
							new RunnerWriter().write(generator, response.status200().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status400() != null) {
				responseDelegate.status(400);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status400().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status400().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status404() != null) {
				responseDelegate.status(404);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status404().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status404().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			} else if(response.status500() != null) {
				responseDelegate.status(500);
				responseDelegate.contenType("application/json; charset=utf-8");
				if(response.status500().payload() != null) {
					try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
						try(JsonGenerator generator = this.factory.createGenerator(out)) {
							new ErrorWriter().write(generator, response.status500().payload());
						}
 						responseDelegate.payload(out.toString("utf-8"), "utf-8");
					}
				}
			}
		}
	}

	/**
	 * Replaces every occurrence of the literal "%API_PATH%" with whatever
	 * requestDelegate.absolutePath returns for apiPath. A null input is returned as null, and text
	 * without the token comes back unchanged.
	 */
	private String substituted(RequestDelegate requestDelegate, String str) {
		if(str != null) {
			str = str.replaceAll("%API_PATH%", requestDelegate.absolutePath(this.apiPath));
		}
		return str;
	}
}
