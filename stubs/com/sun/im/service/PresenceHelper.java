/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.Collection;

/** Reads the text of a Presence back. */
public class PresenceHelper {

    private final Presence presence;

    public PresenceHelper(String text) throws CollaborationException {
        String[] lines = text.split("\n");
        if (!lines[0].startsWith("presence "))
            throw new CollaborationException("not a presence: " + text);
        presence = new Presence(lines[0].substring("presence ".length()));
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split(" ");
            PresenceTuple tuple = new PresenceTuple(f[1]);
            tuple.setStatus(f[2]);
            tuple.setPriority(Integer.parseInt(f[3]));
            presence.addTuple(tuple);
        }
    }

    public Presence getPresence() {
        return presence;
    }

    public Collection getTuples() {
        return presence.getTuples();
    }
}
