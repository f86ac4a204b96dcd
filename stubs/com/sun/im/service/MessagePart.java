/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM (see CollaborationSessionFactory).
 */
package com.sun.im.service;

public class MessagePart {

    private String content = "";

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
