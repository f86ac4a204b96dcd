/*
 * Decides how an applet asks for extra privileges on the running VM. askPermission reads system
 * properties: Mac OS and newer VMs get a bare SYSTEM result, while older Netscape and Microsoft
 * VMs get a privilege method and its argument, looked up by reflection and packed in a
 * SecurityCall. The method is returned, not invoked. Vendor classes are reached only by name, so
 * the code loads on VMs that lack them.
 */
package com.sun.portal.netmail.security;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppletSecurityCalls {

    /**
     * Permission codes passed to askPermission.
     */
    public final static int FILE    = 0;
    public final static int ACCEPT  = 1;
    public final static int CONNECT = 2;
    public final static int SYSTEM  = 3;

    public final static int NETSCAPE  = 0;
    public final static int MICROSOFT = 1;
    public final static int OTHER     = 3;


    /**
     * Mac OS and VMs past 1.2 by these character checks get a SYSTEM call with no method. For
     * example, "1.3.1" has '3' at index 2, so it returns here, and so does one past 1.x such as
     * "17". Only older VMs reach the vendor lookup.
     */
    public static SecurityCall askPermission( int permission ) throws Exception {
	// Checked before the version, so any Mac OS VM takes this path whatever its version.
	if (System.getProperty("os.name").toUpperCase().startsWith("MAC"))
	    return new SecurityCall(SYSTEM);
	if (System.getProperty("java.version").charAt(0) > '1')
	    return new SecurityCall(SYSTEM);
	if (!System.getProperty("java.version").startsWith("1.") || System.getProperty("java.version").charAt(2) > '2')
	    return new SecurityCall(SYSTEM);

	try {
	    Object[] args = null;
	    switch (getVendor()) {
	    case NETSCAPE:
		Method manager = Class.forName("netscape.security.PrivilegeManager").
		    getMethod("enablePrivilege", new Class[] { String.class });
		String privilege = null;
		// CONNECT, SYSTEM and any unknown code all map to UniversalConnect.
		switch (permission) {
		case FILE:
		    privilege = "UniversalFileAccess";
		    break;
		case ACCEPT:
		    privilege = "UniversalAccept";
		    break;
		default:
		    privilege = "UniversalConnect";
		}
		return new SecurityCall(NETSCAPE, manager, new String[] { privilege });
	    case MICROSOFT:
		Class policyengine = Class.forName("com.ms.security.PolicyEngine");
		Class permissionid = Class.forName("com.ms.security.PermissionID");
		Field field = null;
		// Every permission except FILE, ACCEPT included, maps to NETIO.
		switch (permission) {
		case FILE:
		    field = permissionid.getField("FILEIO");
		    break;
		default:
		    field = permissionid.getField("NETIO");
		}
		// The permission ID is a static field, so no instance is needed.
		Object permid = field.get(null);
		Method pmethod = policyengine.getMethod("assertPermission", new Class[] { permissionid });

		return new SecurityCall(MICROSOFT, pmethod, new Object[] {permid});
	    default:
		// OTHER vendors fall here and get a call with no method.
		return new SecurityCall();
	    }
	} catch (Exception e) {
	    // A missing vendor class falls back to the plain call; other reflection failures, such as
	    // a missing method or field, are rethrown.
	    if (e instanceof ClassNotFoundException || e instanceof FileNotFoundException)
		return new SecurityCall();
	    throw e;
	} catch (NoClassDefFoundError err) {
	    return new SecurityCall();
	}
    }
		

    public static int getVendor() {
	// Case-insensitive prefix match on java.vendor.
	if (System.getProperty("java.vendor").toUpperCase().startsWith("NETSCAPE"))
	    return NETSCAPE;
	if (System.getProperty("java.vendor").toUpperCase().startsWith("MICROSOFT"))
	    return MICROSOFT;
	return OTHER;
    }


    public static boolean isForbiddenTargetException(Exception e) {
	try {
	    // Any Throwable, including the class being absent, yields false.
	    Class cl = Class.forName("netscape.security.ForbiddenTargetException");
	    return cl.isInstance(e);
	} catch (Throwable t) {
	    return false;
	}
    }

}
