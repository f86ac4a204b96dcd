/*
 * Stand-in for the identity server's encryption, not part of the product: a reversible encoding
 * (Base64) stands in for the service's encryption.
 */
package com.sun.identity.security;

import java.security.PrivilegedAction;

public class EncryptAction implements PrivilegedAction {

    private final String text;

    public EncryptAction(String text) {
        this.text = text;
    }

    public Object run() {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes());
    }
}
