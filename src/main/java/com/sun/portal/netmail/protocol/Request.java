package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * A request to the NetMail servlet: ops, each an id with its arguments, whose results the servlet
 * sends back in the same order.
 */
public interface Request {

    /** Gives the user's Preferences. */
    int LOAD_PREFERENCES = 1;
    /** Stores the Preferences given. */
    int SAVE_PREFERENCES = 2;
    /** Gives the parts (MessagePart) of the inbox message whose number is given. */
    int READ_MESSAGE = 3;

    /**
     * The args belong to this one op. Its results come back to the requestor in op order.
     */
    void startOp(Requestor requestor, int opId, Serializable[] args);

    void startOp(Requestor requestor, int opId, Serializable arg);

    /**
     * Ends the request. No further ops can be added after this.
     */
    void terminate();
}
