/*
 * Acts as the lookup table for a parsed WSDL. Its five maps start empty and are filled through the
 * getters, which return the live maps rather than copies.
 */
package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WSDL document: its services, port types, messages, bindings and schema types, each by its
 * local name, in document order.
 */
public class DefinitionDescriptor {

    /**
     * A LinkedHashMap iterates in insertion order, which matches document order only when entries
     * are put as they are read.
     */
    private final Map services = new LinkedHashMap();
    private final Map portTypes = new LinkedHashMap();
    private final Map messages = new LinkedHashMap();
    private final Map bindings = new LinkedHashMap();
    private final Map types = new LinkedHashMap();

    public Map getServiceDescriptors() {
        return services;
    }

    public Map getPortTypeDescriptors() {
        return portTypes;
    }

    public Map getMessageDescriptors() {
        return messages;
    }

    public Map getBindingDescriptors() {
        return bindings;
    }

    public Map getTypeDescriptors() {
        return types;
    }

    /**
     * Returns null for an unknown name; a value of another class stored under the name makes the
     * cast throw ClassCastException.
     */
    public MessageDescriptor getMessageDescriptor(String name) {
        return (MessageDescriptor) messages.get(name);
    }

    public TypeDescriptor getTypeDescriptor(String name) {
        return (TypeDescriptor) types.get(name);
    }
}
