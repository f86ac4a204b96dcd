/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

public class ConferenceSession {

    private final CollaborationSession session;

    ConferenceSession(CollaborationSession session) {
        this.session = session;
    }

    public Conference setupConference(ConferenceListener listener, int access) throws CollaborationException {
        return new Conference(session);
    }
}
