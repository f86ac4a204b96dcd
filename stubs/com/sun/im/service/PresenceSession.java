/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.Iterator;

public class PresenceSession {

    private final CollaborationSession session;

    PresenceSession(CollaborationSession session) {
        this.session = session;
    }

    /** Keeps the presence text as this session's own. */
    public void publish(String presence) throws CollaborationException {
        new PresenceHelper(presence);
        session.presence = presence;
    }

    /**
     * The user's presence over all of the user's sessions: one tuple with the status of the first
     * session that is not CLOSED, else CLOSED.
     */
    public String fetch(String user) throws CollaborationException {
        PresenceTuple result = new PresenceTuple(user);
        for (Iterator s = CollaborationSessionFactory.sessionsOf(user).iterator(); s.hasNext(); ) {
            String published = ((CollaborationSession) s.next()).presence;
            if (published == null)
                continue;
            for (Iterator t = new PresenceHelper(published).getTuples().iterator(); t.hasNext(); ) {
                PresenceTuple tuple = (PresenceTuple) t.next();
                if (result.getStatus().equals("CLOSED"))
                    result.setStatus(tuple.getStatus());
            }
        }
        Presence presence = new Presence(user);
        presence.addTuple(result);
        return presence.toString();
    }

    public String[] fetch(String[] users) throws CollaborationException {
        String[] presences = new String[users.length];
        for (int i = 0; i < users.length; i++)
            presences[i] = fetch(users[i]);
        return presences;
    }
}
