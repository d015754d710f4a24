// Stand-in for the maker's REST framework (org.ixratro.rest.api.client): the called members only, written
// from the callers in this repository.
package org.ixratro.rest.api.client;

public interface RequesterFactory {
    Requester create(UrlProvider urlProvider);
}
