/*
 * Stand-in for the sign-in service's client API, not part of the product: a signed-in user.
 */
package com.iplanet.sso;

import java.security.Principal;

public class SSOToken {

    private final String user;
    boolean destroyed = false;

    SSOToken(String user) {
        this.user = user;
    }

    public Principal getPrincipal() {
        return new Principal() {
            public String getName() {
                return user;
            }
        };
    }

    public String getTokenID() {
        return user + "-token";
    }
}
