// Stand-in for the maker's REST framework (org.ixratro.rest.api): the called members only, written from
// the callers in this repository.
package org.ixratro.rest.api;

import java.io.IOException;

public interface Processor {
    void process(RequestDelegate request, ResponseDelegate response) throws IOException;
}
