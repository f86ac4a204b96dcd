package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A message and its parts, by name in document order. */
public class MessageDescriptor {

    private final String name;
    /**
     * A part put again under the same name replaces the old one but keeps its first position.
     */
    private final Map parts = new LinkedHashMap();

    public MessageDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map getPartDescriptors() {
        return parts;
    }

    /** The names of the parts in document order. */
    public List getOrderedPartDescriptors() {
        // A new list on each call, so changing it leaves the parts untouched. It holds names; look
        // the parts up with getPartDescriptors().
        return new ArrayList(parts.keySet());
    }
}
