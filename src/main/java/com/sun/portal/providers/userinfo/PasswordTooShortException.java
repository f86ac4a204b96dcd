package com.sun.portal.providers.userinfo;

/**
 * The new password is shorter than the organisation's minimum length.
 */
public class PasswordTooShortException extends PasswordException {

    private int minLength;

    /**
     * minLength is the organization minimum that the new password failed to reach.
     */
    public PasswordTooShortException(String message, int minLength) {
        super(message);
        this.minLength = minLength;
    }

    public int getMinLength() {
        return minLength;
    }
}
