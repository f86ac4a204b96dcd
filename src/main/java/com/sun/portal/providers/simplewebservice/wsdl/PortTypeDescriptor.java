package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.Iterator;
import java.util.List;

/** A port type and its operations. */
public class PortTypeDescriptor {

    private final String name;
    private final List operations;

    public PortTypeDescriptor(String name, List operations) {
        this.name = name;
        this.operations = operations;
    }

    public String getName() {
        return name;
    }

    /**
     * The first operation of this name whose input and output have the names given; a null name
     * matches any, so overloaded operations can be told apart.
     */
    public OperationDescriptor getOperationDescriptor(String name, String inputName, String outputName) {
        // The list is searched in order, so the first declared overload wins when the names given
        // do not tell them apart.
        for (Iterator i = operations.iterator(); i.hasNext(); ) {
            OperationDescriptor o = (OperationDescriptor) i.next();
            // Every operation needs a non-null name, and a null name argument matches nothing. The
            // names are compared with equals, so case matters.
            if (o.getName().equals(name) && (inputName == null || inputName.equals(o.getInputName()))
                    && (outputName == null || outputName.equals(o.getOutputName())))
                return o;
        }
        return null;
    }
}
