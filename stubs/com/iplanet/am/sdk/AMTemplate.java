/*
 * Stand-in for the identity server's SDK, not part of the product: an organisation's template of
 * a service, whose attributes are the directory's org.service.attribute values.
 */
package com.iplanet.am.sdk;

import java.util.Set;

import com.iplanet.sso.SSOException;

public class AMTemplate {

    private final String org;
    private final String service;

    AMTemplate(String org, String service) {
        this.org = org;
        this.service = service;
    }

    public Set getAttribute(String name) throws AMException, SSOException {
        return AMStoreConnection.getValues(org, service + "." + name);
    }
}
