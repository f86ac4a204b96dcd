/*
 * Checks that on the JVM running the tests the vendor is OTHER, so a FILE permission request gives
 * a call with no method, and a plain SecurityException is not a forbidden-target one.
 */
package com.sun.portal.netmail.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppletSecurityCallsTest {

    @Test
    public void thisJvmNeedsNoVendorCall() throws Exception {
        assertEquals(AppletSecurityCalls.OTHER, AppletSecurityCalls.getVendor());
        SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
        assertEquals(AppletSecurityCalls.OTHER, call.getVendor());
        assertNull(call.getMethod());
        assertFalse(AppletSecurityCalls.isForbiddenTargetException(new SecurityException()));
    }
}
