// Stand-in for the maker's REST framework (org.ixratro.rest.api.client): the called members only, written
// from the callers in this repository.
package org.ixratro.rest.api.client;

import java.io.IOException;
import java.util.List;

public interface Requester {
    Requester parameter(String name, String value);

    Requester parameter(String name, List<String> values);

    Requester header(String name, String value);

    /** Appended to the base URL. */
    Requester path(String path);

    ResponseDelegate get() throws IOException;

    ResponseDelegate post(String contentType, byte[] body) throws IOException;

    ResponseDelegate put(String contentType, byte[] body) throws IOException;

    ResponseDelegate patch(String contentType, byte[] body) throws IOException;
}
