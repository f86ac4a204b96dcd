/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

/** Told of the answers to an invitation; the stand-in's invitees do not answer. */
public interface InviteMessageStatusListener {
}
