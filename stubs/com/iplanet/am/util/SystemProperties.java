/*
 * Stand-in for the identity server's client settings, not part of the product: the settings are
 * the JVM's system properties.
 */
package com.iplanet.am.util;

public class SystemProperties {

    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }
}
