/*
 * Stand-in for the identity server's SDK, not part of the product. The directory is a properties
 * file, read once: the file named by com.iplanet.am.identity.file, else identity.properties on the
 * class path. Each key is entry.attribute (users and organisations are entries, a user's DN is
 * its name); several values of one attribute stand on lines of their own (\n). An organisation's
 * service template attribute is org.service.attribute.
 */
package com.iplanet.am.sdk;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.iplanet.am.util.SystemProperties;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;

public class AMStoreConnection {

    private static Properties directory = null;

    public AMStoreConnection(SSOToken token) throws SSOException {
        if (token == null)
            throw new SSOException("no token");
    }

    public AMUser getUser(String dn) throws AMException, SSOException {
        if (!exists(dn))
            throw new AMException("no such user: " + dn);
        return new AMUser(dn);
    }

    public AMOrganization getOrganization(String dn) throws AMException, SSOException {
        return exists(dn) ? new AMOrganization(dn) : null;
    }

    static synchronized Properties directory() throws AMException {
        if (directory == null) {
            try {
                String file = SystemProperties.get("com.iplanet.am.identity.file", null);
                InputStream in = file != null ? new FileInputStream(file)
                    : AMStoreConnection.class.getResourceAsStream("/identity.properties");
                Properties p = new Properties();
                p.load(in);
                in.close();
                directory = p;
            } catch (Exception e) {
                throw new AMException("cannot read the directory: " + e);
            }
        }
        return directory;
    }

    static boolean exists(String entry) throws AMException {
        for (Iterator i = directory().keySet().iterator(); i.hasNext(); ) {
            if (((String) i.next()).startsWith(entry + "."))
                return true;
        }
        return false;
    }

    static Set getValues(String entry, String attribute) throws AMException {
        String value = directory().getProperty(entry + "." + attribute);
        return value == null ? Collections.EMPTY_SET : new HashSet(Arrays.asList(value.split("\n")));
    }

    /**
     * Changes stay in this JVM's memory and are never written back to the properties file, unlike
     * the identity server, which stores them in its directory.
     */
    static synchronized void setValues(String entry, Map attributes) throws AMException {
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            StringBuffer value = new StringBuffer();
            for (Iterator v = ((Set) e.getValue()).iterator(); v.hasNext(); )
                value.append(value.length() > 0 ? "\n" : "").append(v.next());
            directory().setProperty(entry + "." + e.getKey(), value.toString());
        }
    }
}
