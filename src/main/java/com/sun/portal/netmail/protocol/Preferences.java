package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * The NetMail preferences of a user, kept by the servlet: the signature for the mail the user
 * writes.
 */
public class Preferences implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null, so a new user's signature can be used directly.
     */
    public String signature = "";
}
