/*
 * Base of the password refusals; as a TagException, anything catching tag failures also catches
 * these.
 */
package com.sun.portal.providers.userinfo;

import com.sun.portal.providers.userinfo.tag.TagException;

/**
 * The password change was refused.
 */
public class PasswordException extends TagException {

    public PasswordException(String message) {
        super(message);
    }
}
