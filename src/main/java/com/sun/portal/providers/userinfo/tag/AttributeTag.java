/*
 * Sets one identity-store attribute of the user who made the request. init builds an SSO token
 * from the request; set uses that token to find the user by principal name, replace the attribute
 * with a single value and store it. Identity errors come back as TagWrapperException.
 */
package com.sun.portal.providers.userinfo.tag;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.providers.context.ProviderContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes an attribute of the signed-in user through the identity API.
 */
public class AttributeTag implements WriteTag {

    private SSOToken token = null;

    public void init(String label, ProviderContext providerContext, HttpServletRequest request)
        throws TagException {
        try {
            // set works only through this token, so init has to be called before any call to set.
            token = SSOTokenManager.getInstance().createSSOToken(request);
        } catch (SSOException ssoe) {
            throw new TagWrapperException("AttributeTag.init():", ssoe);
        }
    }

    /**
     * Sets the user's attribute named by tag to the one value tagValue.
     */
    public void set(String tag, String tagValue) throws TagException {
        try {
            AMUser user = new AMStoreConnection(token).getUser(token.getPrincipal().getName());
            Map attributes = new HashMap();
            // A one-element set replaces whatever values the attribute held with tagValue alone.
            attributes.put(tag, Collections.singleton(tagValue));
            user.setAttributes(attributes);
            // setAttributes only stages the change on the user object; store writes it back.
            user.store();
        } catch (SSOException ssoe) {
            throw new TagWrapperException("AttributeTag.set():", ssoe);
        } catch (AMException ame) {
            throw new TagWrapperException("AttributeTag.set():", ame);
        }
    }
}
