/*
 * Stand-in for the portal desktop's provider API, not part of the product.
 */
package com.sun.portal.providers;

public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
