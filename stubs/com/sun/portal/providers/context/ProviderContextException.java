/*
 * Stand-in for the portal desktop's provider API, not part of the product.
 */
package com.sun.portal.providers.context;

public class ProviderContextException extends Exception {

    public ProviderContextException(String message) {
        super(message);
    }
}
