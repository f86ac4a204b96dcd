/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class PersonalStoreSession {

    private final String user;

    PersonalStoreSession(String user) {
        this.user = user;
    }

    /** The user's folders of the given type, such as "abook", from the IM data. */
    public Collection getFolders(String type) throws CollaborationException {
        Properties data = CollaborationSessionFactory.data();
        String prefix = user + "." + type + ".";
        Collection folders = new ArrayList();
        for (Iterator i = data.stringPropertyNames().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key.startsWith(prefix))
                folders.add(new PersonalStoreFolder(key.substring(prefix.length()), data.getProperty(key).split(",")));
        }
        return folders;
    }
}
