/*
 * Stand-in for the sign-in service's client API, not part of the product.
 */
package com.iplanet.sso;

public class SSOException extends Exception {

    public SSOException(String message) {
        super(message);
    }
}
