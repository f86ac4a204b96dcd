/*
 * Stand-in for the sign-in service's client API, not part of the product. A request is signed in
 * when it carries the cookie named by com.iplanet.am.cookie.name (default iPlanetDirectoryPro)
 * whose value names a user of the identity stand-in's data; a principal signs in with the
 * user's current userpassword.
 */
package com.iplanet.sso;

import java.security.Principal;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.util.SystemProperties;

public class SSOTokenManager {

    private static final SSOTokenManager INSTANCE = new SSOTokenManager();

    public static SSOTokenManager getInstance() {
        return INSTANCE;
    }

    public SSOToken createSSOToken(HttpServletRequest request) throws SSOException {
        String name = SystemProperties.get("com.iplanet.am.cookie.name", "iPlanetDirectoryPro");
        Cookie[] cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                SSOToken token = new SSOToken(cookies[i].getValue());
                try {
                    new AMStoreConnection(token).getUser(cookies[i].getValue());
                    return token;
                } catch (AMException e) {
                    throw new SSOException(e.getMessage());
                }
            }
        }
        throw new SSOException("the request is not signed in");
    }

    /** A token is valid while its user is in the directory, until it is destroyed. */
    public boolean isValidToken(SSOToken token) {
        if (token.destroyed)
            return false;
        try {
            new AMStoreConnection(token).getUser(token.getPrincipal().getName());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only this token object is marked. A new token for the same user still validates, unlike the
     * sign-in service, which ends the session.
     */
    public void destroyToken(SSOToken token) throws SSOException {
        token.destroyed = true;
    }

    public SSOToken createSSOToken(Principal principal, String password) throws SSOException {
        SSOToken token = new SSOToken(principal.getName());
        try {
            String current = new AMStoreConnection(token).getUser(principal.getName())
                .getStringAttribute("userpassword");
            if (current != null && current.equals(password))
                return token;
        } catch (AMException e) {
        }
        throw new SSOException("sign-in failed for " + principal.getName());
    }
}
