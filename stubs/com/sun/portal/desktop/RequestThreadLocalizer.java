/*
 * Stand-in for the portal desktop, not part of the product: the request that the desktop is
 * serving on this thread, which the desktop sets.
 */
package com.sun.portal.desktop;

import javax.servlet.http.HttpServletRequest;

public class RequestThreadLocalizer {

    private static final ThreadLocal requests = new ThreadLocal();

    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) requests.get();
    }

    public static void set(HttpServletRequest request) {
        requests.set(request);
    }
}
