// Stand-in for the maker's REST framework (org.ixratro.rest.api.client): the called members only, written
// from the callers in this repository.
package org.ixratro.rest.api.client;

import java.io.InputStream;

public interface ResponseDelegate extends AutoCloseable {
    int code();

    /** The header's values, null when absent; the name is looked up regardless of case. */
    String[] header(String name);

    InputStream bodyStream();
}
