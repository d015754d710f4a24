// Stand-in for the maker's REST framework (org.ixratro.rest.api): the called members only, written from
// the callers in this repository.
package org.ixratro.rest.api;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public interface RequestDelegate {
    enum Method { GET, POST, PUT, PATCH, DELETE }

    /** A matcher of the regex on the request path. */
    Matcher pathMatcher(String regex);

    Method method();

    /** Decoded; a repeated parameter gives several values. */
    Map<String, List<String>> queryParameters();

    /** Looked up regardless of case. */
    Map<String, List<String>> headers();

    InputStream payload();

    /** The values of the path's {name} parts, for an expression such as "/api/jobs/{jobId}/?". */
    Map<String, List<String>> uriParameters(String pathExpression);

    /** "http://" + the request's host + relative. */
    String absolutePath(String relative);
}
