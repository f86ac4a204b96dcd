package com.sun.portal.providers.simplewebservice;

/**
 * A web service call failed; its message begins with the code that tells why.
 */
public class SimpleWebServiceException extends Exception {

    public SimpleWebServiceException(String code, String message, Throwable cause) {
        // e.g. code "E1" and message "timeout" give the message "E1: timeout".
        super(code + ": " + message, cause);
    }
}
