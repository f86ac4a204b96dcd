/*
 * Stand-in for the identity server's SDK, not part of the product: an organisation entry of the
 * directory (see AMStoreConnection).
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

public class AMOrganization {

    private final String dn;

    AMOrganization(String dn) {
        this.dn = dn;
    }

    /**
     * The type argument is ignored here, unlike the SDK.
     */
    public AMTemplate getTemplate(String serviceName, int type) throws AMException, SSOException {
        return new AMTemplate(dn, serviceName);
    }
}
