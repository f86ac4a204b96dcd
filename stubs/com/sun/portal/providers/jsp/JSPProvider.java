/*
 * Stand-in for the portal desktop's JSP provider, not part of the product: getContent is the
 * desktop's rendering of the channel's JSP page, which this stand-in does not do, so it gives an
 * empty content.
 */
package com.sun.portal.providers.jsp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.portal.providers.ProfileProviderAdapter;
import com.sun.portal.providers.ProviderException;

public class JSPProvider extends ProfileProviderAdapter {

    public StringBuffer getContent(HttpServletRequest req, HttpServletResponse res) throws ProviderException {
        return new StringBuffer();
    }
}
