package com.sun.portal.providers.simplewebservice;

/**
 * A web service call failed while it was prepared or run.
 */
public class SimpleWebServiceProcessException extends SimpleWebServiceException {

    public SimpleWebServiceProcessException(String code, String message, Throwable cause) {
        // The parent forms the message as the code, ": " and the message.
        super(code, message, cause);
    }
}
