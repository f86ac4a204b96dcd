/*
 * An immutable record of one WSDL binding. It refers to its port type only by name, so anyone
 * needing that port type must look it up by the name.
 */
package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.List;

/** A SOAP binding of a port type: its style, transport and operations. */
public class BindingDescriptor {

    private final String name;
    private final String portTypeName;
    private final String style;
    private final String transport;
    /**
     * The list is kept and returned as given, without a copy, so the final field does not stop its
     * contents from changing.
     */
    private final List operations;

    public BindingDescriptor(String name, String portTypeName, String style, String transport, List operations) {
        this.name = name;
        this.portTypeName = portTypeName;
        this.style = style;
        this.transport = transport;
        this.operations = operations;
    }

    public String getName() {
        return name;
    }

    public String getPortTypeDescriptorName() {
        return portTypeName;
    }

    /** "rpc" or "document". */
    public String getSOAPBindingStyle() {
        return style;
    }

    public String getSOAPBindingTransport() {
        return transport;
    }

    public List getBindingOperationDescriptors() {
        return operations;
    }
}
