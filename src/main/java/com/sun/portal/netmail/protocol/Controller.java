package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * Told by a Request how its reply from the servlet goes.
 */
public interface Controller {

    /** The reply has begun; length is its length in bytes, or -1 when unknown. */
    void responseStarted(Request request, int length);

    /** The reply has ended with the request's status. */
    void responseFinished(Request request, int status);

    /** A reply that answers no op of the request. */
    void asyncResponse(int opId, Serializable[] results);
}
