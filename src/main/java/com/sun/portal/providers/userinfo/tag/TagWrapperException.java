package com.sun.portal.providers.userinfo.tag;

/**
 * A TagException caused by an exception of the services a tag calls.
 */
public class TagWrapperException extends TagException {

    /**
     * The text of the cause is appended to the message, and a null cause appends "null".
     */
    public TagWrapperException(String message, Throwable cause) {
        super(message + " " + cause, cause);
    }
}
