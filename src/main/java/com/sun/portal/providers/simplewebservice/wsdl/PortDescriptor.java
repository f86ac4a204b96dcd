/*
 * An immutable record of one service port. It names its binding instead of holding it, and it
 * keeps the soap:address location as plain text.
 */
package com.sun.portal.providers.simplewebservice.wsdl;

/** A port of a service: its binding's name and its soap:address location. */
public class PortDescriptor {

    private final String name;
    private final String bindingName;
    private final String location;

    public PortDescriptor(String name, String bindingName, String location) {
        this.name = name;
        this.bindingName = bindingName;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    /**
     * This is a name, not a BindingDescriptor, so the binding itself must be looked up separately.
     */
    public String getBindingDescriptorName() {
        return bindingName;
    }

    public String getSOAPAddressLocation() {
        return location;
    }
}
