package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * A part of a mail message: its content type, its file name (or null), its size in bytes, and
 * its text when it is a text part (else null).
 */
public class MessagePart implements Serializable {

    /**
     * A fixed id keeps serialized parts readable across recompiles as long as the fields stay
     * compatible.
     */
    static final long serialVersionUID = 1L;

    public String contentType;
    public String name;
    public int size;
    public String text;

    public MessagePart(String contentType, String name, int size, String text) {
        this.contentType = contentType;
        this.name = name;
        this.size = size;
        this.text = text;
    }
}
