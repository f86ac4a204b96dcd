/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.ArrayList;
import java.util.Collection;

public class PersonalStoreFolder {

    private final String name;
    private final String[] contacts;

    PersonalStoreFolder(String name, String[] contacts) {
        this.name = name;
        this.contacts = contacts;
    }

    public String getDisplayName() {
        return name;
    }

    /** The folder's entries of the given type; the stand-in's folders hold "contact" entries. */
    public Collection getEntries(String type) {
        Collection entries = new ArrayList();
        for (int i = 0; type.equals("contact") && i < contacts.length; i++) {
            if (contacts[i].trim().length() > 0)
                entries.add(new PersonalContact(contacts[i].trim()));
        }
        return entries;
    }
}
