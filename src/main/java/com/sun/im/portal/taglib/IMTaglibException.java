package com.sun.im.portal.taglib;

import javax.servlet.jsp.JspException;

/**
 * An IM tag could not do its work.
 */
public class IMTaglibException extends JspException {

    /** The code of a required value that is missing or undefined. */
    static final int MISSING_VALUE = 3;

    public IMTaglibException(Throwable cause) {
        // The message is the cause's toString, so it carries the cause's class name as well as its
        // message.
        super(cause.toString(), cause);
    }

    public IMTaglibException(String message) {
        super(message);
    }

    /**
     * @param code MISSING_VALUE for a missing or undefined value named by message, else 0.
     */
    public IMTaglibException(int code, String message) {
        // For example, (MISSING_VALUE, "group") gives the message "no value for group". Any other
        // code keeps the message as given.
        super(code == MISSING_VALUE ? "no value for " + message : message);
    }
}
