package com.sun.portal.providers.userinfo.tag;

/**
 * A tag of the user-info channel could not do its work.
 */
public class TagException extends Exception {

    /**
     * Used for refusals that have no underlying exception.
     */
    public TagException(String message) {
        super(message);
    }

    public TagException(String message, Throwable cause) {
        super(message, cause);
    }
}
