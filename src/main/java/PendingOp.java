/*
 * Keeps one operation's id, requestor and arguments so DataRequest.run can match the reply by opId
 * and pass both to the requestor.
 */
import com.sun.portal.netmail.protocol.Requestor;

import java.io.Serializable;

class PendingOp {
    private final DataRequest owner;
    int opId;
    Requestor requestor;
    Serializable[] args;

    PendingOp(DataRequest owner, Requestor requestor, int opId, Serializable[] args) {
        this.owner = owner;
	this.requestor = requestor;
	this.opId = opId;
        this.args = args;
    }
};
