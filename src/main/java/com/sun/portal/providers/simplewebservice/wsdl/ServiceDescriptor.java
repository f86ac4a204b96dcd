/*
 * A WSDL service's name, documentation and ports, with ports keyed by name. The map keeps the
 * order in which ports were added.
 */
package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.LinkedHashMap;
import java.util.Map;

/** A service of a WSDL document, with its ports by name. */
public class ServiceDescriptor {

    private final String name;
    private final String documentation;
    /**
     * Callers fill this map through getPortDescriptors, which returns the map itself.
     */
    private final Map ports = new LinkedHashMap();

    public ServiceDescriptor(String name, String documentation) {
        this.name = name;
        this.documentation = documentation;
    }

    public String getName() {
        return name;
    }

    public String getDocumentation() {
        return documentation;
    }

    public Map getPortDescriptors() {
        return ports;
    }
}
