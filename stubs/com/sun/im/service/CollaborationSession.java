/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

/** A logged-in session of a user; its services are "presence", "conference" and "pstore". */
public class CollaborationSession {

    final String user;
    final ConferenceListener listener;
    String presence = null;

    CollaborationSession(String user, ConferenceListener listener) {
        this.user = user;
        this.listener = listener;
    }

    public CollaborationPrincipal getPrincipal() {
        return new CollaborationPrincipal(user);
    }

    public Object accessService(String service) throws CollaborationException {
        if (service.equals("presence"))
            return new PresenceSession(this);
        if (service.equals("conference"))
            return new ConferenceSession(this);
        if (service.equals("pstore"))
            return new PersonalStoreSession(user);
        throw new CollaborationException("no service " + service);
    }

    public void logout() {
        CollaborationSessionFactory.logout(this);
    }
}
