/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A user's presence; its text is "presence ENTITY" and a line "tuple ID STATUS PRIORITY" for each
 * tuple, which PresenceHelper reads back.
 */
public class Presence {

    private final String entity;
    private final List tuples = new ArrayList();

    public Presence(String entity) {
        this.entity = entity;
    }

    public void addTuple(PresenceTuple tuple) {
        tuples.add(tuple);
    }

    public Collection getTuples() {
        return tuples;
    }

    public String toString() {
        StringBuffer text = new StringBuffer("presence ").append(entity);
        for (Iterator i = tuples.iterator(); i.hasNext(); ) {
            PresenceTuple t = (PresenceTuple) i.next();
            text.append("\ntuple ").append(t.getId()).append(' ').append(t.getStatus())
                .append(' ').append(t.getPriority());
        }
        return text.toString();
    }
}
