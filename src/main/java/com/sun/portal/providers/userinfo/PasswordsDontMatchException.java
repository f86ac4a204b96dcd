package com.sun.portal.providers.userinfo;

/**
 * The confirmation differs from the new password.
 */
public class PasswordsDontMatchException extends PasswordException {

    /**
     * Thrown only after the length and original-password checks have passed.
     */
    public PasswordsDontMatchException(String message) {
        super(message);
    }
}
