package com.sun.im.portal.util;

/**
 * Names of the user attributes that hold the user's netlet rules.
 */
public class NetletRule {

    /** The user's netlet rules, each "name|description|download|port:host:port". */
    public static final String NETLET_RULE = "sunPortalNetletRules";

    /** The loopback port used for a rule whose download part is "true". */
    public static final String NETLET_DEFAULT_PORT = "sunPortalNetletDefaultLoopbackPort";
}
