/*
 * Stand-in for the Microsoft VM's security API, not part of the product: only reached on that VM,
 * which grants the permission; this stand-in grants every permission.
 */
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID permission) {
    }
}
