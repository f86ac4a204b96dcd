/*
 * Stand-in for the Microsoft VM's security API, not part of the product: only reached on that VM.
 */
package com.ms.security;

public class PermissionID {

    public static final PermissionID NETIO = new PermissionID();
    public static final PermissionID FILEIO = new PermissionID();
}
