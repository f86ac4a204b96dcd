/*
 * Stand-in for the identity server's decryption, not part of the product: undoes EncryptAction's
 * encoding; no text gives "".
 */
package com.sun.identity.security;

import java.security.PrivilegedAction;

public class DecryptAction implements PrivilegedAction {

    private final String text;

    public DecryptAction(String text) {
        this.text = text;
    }

    public Object run() {
        return text == null ? "" : new String(java.util.Base64.getDecoder().decode(text));
    }
}
