// Stand-in for the maker's REST framework (org.ixratro.rest.api): the called members only, written from
// the callers in this repository.
package org.ixratro.rest.api;

public interface ResponseDelegate {
    ResponseDelegate status(int code);

    ResponseDelegate addHeader(String name, String... values);

    /** Sets the Content-Type header (the name is spelled as the processors call it). */
    ResponseDelegate contenType(String contentType);

    ResponseDelegate payload(String body, String charset);
}
