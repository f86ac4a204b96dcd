/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.Iterator;

public class Conference {

    private final CollaborationSession owner;

    Conference(CollaborationSession owner) {
        this.owner = owner;
    }

    public Message createInviteMessage() {
        return new Message();
    }

    /** Hands the invitation to every other session of each recipient that is logged in. */
    public void invite(int timeout, Message message, InviteMessageStatusListener listener)
        throws CollaborationException {
        for (Iterator r = message.getRecipients().iterator(); r.hasNext(); ) {
            for (Iterator s = CollaborationSessionFactory.sessionsOf((String) r.next()).iterator(); s.hasNext(); ) {
                CollaborationSession session = (CollaborationSession) s.next();
                if (session != owner)
                    session.listener.onMessageAdded(message);
            }
        }
    }
}
