/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

import java.util.ArrayList;
import java.util.List;

public class Message {

    private String originator;
    private final List recipients = new ArrayList();
    private final List parts = new ArrayList();

    public MessagePart newPart() {
        return new MessagePart();
    }

    public void addPart(MessagePart part) {
        parts.add(part);
    }

    public List getParts() {
        return parts;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getOriginator() {
        return originator;
    }

    public void addRecipient(String recipient) {
        recipients.add(recipient);
    }

    List getRecipients() {
        return recipients;
    }
}
