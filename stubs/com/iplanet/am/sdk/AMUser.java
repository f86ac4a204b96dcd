/*
 * Stand-in for the identity server's SDK, not part of the product: a user entry of the
 * directory (see AMStoreConnection); its organisation is its attribute o.
 */
package com.iplanet.am.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.iplanet.sso.SSOException;

public class AMUser {

    private final String dn;
    private final Map changes = new HashMap();

    AMUser(String dn) {
        this.dn = dn;
    }

    public Set getAttribute(String name) throws AMException, SSOException {
        return AMStoreConnection.getValues(dn, name);
    }

    /** The attribute's first value, or null when it has none. */
    public String getStringAttribute(String name) throws AMException, SSOException {
        Iterator i = getAttribute(name).iterator();
        return i.hasNext() ? (String) i.next() : null;
    }

    public String getOrganizationDN() throws AMException, SSOException {
        return getStringAttribute("o");
    }

    /** Attribute names and their Sets of values, written by store. */
    public void setAttributes(Map attributes) throws AMException, SSOException {
        changes.putAll(attributes);
    }

    public void store() throws AMException, SSOException {
        AMStoreConnection.setValues(dn, changes);
        changes.clear();
    }
}
