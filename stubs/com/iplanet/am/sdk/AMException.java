/*
 * Stand-in for the identity server's SDK, not part of the product.
 */
package com.iplanet.am.sdk;

public class AMException extends Exception {

    public AMException(String message) {
        super(message);
    }
}
