package com.sun.portal.providers.simplewebservice;

/**
 * A web service descriptor could not be made; the code tells why, e.g. INVALID_WSDL.
 */
public class WebServiceDescriptorException extends Exception {

    /**
     * Set only by the constructors and never changed. A null code is stored as given.
     */
    private String code;

    public WebServiceDescriptorException(String code, String message) {
        this(code, message, null);
    }

    public WebServiceDescriptorException(String code, String message, Throwable cause) {
        // The message is the code, then ": " and the message if one is given, else ": " and the
        // cause. For example, code "OTHER_ERROR" with a null message and a cause gives
        // "OTHER_ERROR: " followed by the cause's toString. With neither, the message is the code
        // alone.
        super(code + (message != null ? ": " + message : cause != null ? ": " + cause : ""), cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
