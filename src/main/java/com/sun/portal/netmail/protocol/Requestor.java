package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * Told when an op that it started has its results.
 */
public interface Requestor {

    /**
     * The op's own args are passed back along with its results.
     */
    void opCompleted(Controller controller, int opId, Serializable[] args, Serializable[] results);
}
