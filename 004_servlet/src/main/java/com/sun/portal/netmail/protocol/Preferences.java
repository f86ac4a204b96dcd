package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * The NetMail preferences of a user, kept by the servlet.
 */
public class Preferences implements Serializable {
}
