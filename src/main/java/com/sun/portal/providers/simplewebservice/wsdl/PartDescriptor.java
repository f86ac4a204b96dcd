package com.sun.portal.providers.simplewebservice.wsdl;

/**
 * A part of a message and its type: its type attribute, or for an element part the element's
 * type (the element's own name when its type is declared inside it).
 */
public class PartDescriptor {

    private final String name;
    /**
     * Stored as given, so any namespace prefix stays in the string.
     */
    private final String type;

    public PartDescriptor(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
