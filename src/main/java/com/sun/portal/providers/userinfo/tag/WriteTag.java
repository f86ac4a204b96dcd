package com.sun.portal.providers.userinfo.tag;

import com.sun.portal.providers.context.ProviderContext;

import javax.servlet.http.HttpServletRequest;

/**
 * A tag of the user-info channel that writes what the user entered.
 */
public interface WriteTag {

    /**
     * @param label name of the attribute.
     * @param providerContext the channel's provider context.
     * @param request the request of the signed-in user.
     */
    void init(String label, ProviderContext providerContext, HttpServletRequest request)
        throws TagException;

    /**
     * Takes the value that the user entered for the named tag.
     */
    void set(String tag, String tagValue) throws TagException;
}
