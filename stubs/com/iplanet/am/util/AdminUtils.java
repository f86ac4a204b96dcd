/*
 * Stand-in for the identity server's admin settings, not part of the product: the admin's DN and
 * password are the settings com.iplanet.am.admin.dn (default amadmin) and
 * com.iplanet.am.admin.password.
 */
package com.iplanet.am.util;

public class AdminUtils {

    public static String getAdminDN() {
        return SystemProperties.get("com.iplanet.am.admin.dn", "amadmin");
    }

    public static byte[] getAdminPassword() {
        return SystemProperties.get("com.iplanet.am.admin.password", "").getBytes();
    }
}
