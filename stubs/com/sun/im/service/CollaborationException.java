/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

public class CollaborationException extends Exception {

    public CollaborationException(String message) {
        super(message);
    }
}
