package com.sun.portal.providers.userinfo;

/**
 * The original password given is not the user's password.
 */
public class OriginalPasswordDidntMatchException extends PasswordException {

    /**
     * Thrown by MembershipPWTag.set when no token can be created from the original password.
     */
    public OriginalPasswordDidntMatchException(String message) {
        super(message);
    }
}
