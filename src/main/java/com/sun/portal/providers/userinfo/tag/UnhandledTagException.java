package com.sun.portal.providers.userinfo.tag;

/**
 * A tag was given a name it does not handle.
 */
public class UnhandledTagException extends TagException {

    /**
     * Thrown by set when it receives a tag name it does not handle.
     */
    public UnhandledTagException(String message) {
        super(message);
    }
}
