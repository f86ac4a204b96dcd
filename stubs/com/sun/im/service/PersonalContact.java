/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

public class PersonalContact {

    private final String user;

    PersonalContact(String user) {
        this.user = user;
    }

    /** The contact's address of the given kind; the stand-in knows "im", the user id. */
    public String getAddress(String kind) {
        return kind.equals("im") ? user : null;
    }
}
