package com.sun.portal.providers.simplewebservice.wsdl.impl;

/**
 * A WSDL document could not be read.
 */
public class WSDLException extends Exception {

    /**
     * The cause may be null, as for a document that parses but whose root is not wsdl:definitions.
     */
    public WSDLException(String message, Throwable cause) {
        super(message, cause);
    }
}
