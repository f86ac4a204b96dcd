/*
 * Holds the result of askPermission: a vendor code, and for Netscape and Microsoft VMs a reflected
 * privilege method with the arguments to pass it.
 */
package com.sun.portal.netmail.security;

import java.lang.reflect.Method;

public class SecurityCall {

    private int vendor;
    private Method method;
    private Object[] args;

    /**
     * Vendor OTHER with no method or arguments.
     */
    public SecurityCall() {
	this.vendor = AppletSecurityCalls.OTHER;
	this.method = null;
	this.args = null;
    }

    public SecurityCall( int vendor ) {
	this.vendor = vendor;
	this.method = null;
	this.args = null;
    }

    public SecurityCall( int vendor, Method method, Object[] args ) {
	this.vendor = vendor;
	this.method = method;
	// The array is stored as given, not copied.
	this.args = args;
    }

    public void setVendor( int vendor ) { this.vendor = vendor; }
    public void setMethod( Method method ) { this.method = method; }
    public void setArgs( Object[] args ) { this.args = args; }
    public int getVendor() { return vendor; }
    public Method getMethod() { return method; }
    public Object[] getArgs() { return args; }
}
