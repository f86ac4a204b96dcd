package com.sun.im.portal.taglib;

import com.sun.im.service.PersonalContact;
import com.sun.im.service.PresenceTuple;

/**
 * A contact of the user's contact list with its presence, ordered by user name.
 */
public class TaglibContact implements Comparable {

    private PersonalContact contact;
    private PresenceTuple presence;

    public TaglibContact(PersonalContact contact, PresenceTuple presence) {
        this.contact = contact;
        this.presence = presence;
    }

    public String getUsername() {
        return contact.getAddress("im");
    }

    public String getStatus() {
        return presence.getStatus();
    }

    /**
     * Orders contacts by IM address, with case counting. Two contacts with equal addresses compare
     * as equal, so a TreeSet keeps only one of them.
     */
    public int compareTo(Object o) {
        return getUsername().compareTo(((TaglibContact) o).getUsername());
    }
}
