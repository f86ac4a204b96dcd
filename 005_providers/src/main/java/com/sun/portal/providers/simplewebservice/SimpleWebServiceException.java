package com.sun.portal.providers.simplewebservice;

/**
 * A web service call failed; the code tells why.
 */
public class SimpleWebServiceException extends Exception {

    private String code;

    public SimpleWebServiceException(String code, String message, Throwable cause) {
        super(code + ": " + message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
