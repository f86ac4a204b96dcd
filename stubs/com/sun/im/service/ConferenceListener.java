/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

/** Told of each message, such as an invitation, that reaches the session. */
public interface ConferenceListener {

    void onMessageAdded(Message message);
}
