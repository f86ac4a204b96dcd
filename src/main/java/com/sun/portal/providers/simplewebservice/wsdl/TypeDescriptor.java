package com.sun.portal.providers.simplewebservice.wsdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A complex type of the WSDL's schema with its elements in order; a SOAP-encoded array has the
 * type of its items and one element for them.
 */
public class TypeDescriptor {

    private final String name;
    private final String schemaTargetNamespace;
    private final String arrayTypeName;
    /**
     * Adding an element whose name is already present replaces it but keeps its first position.
     */
    private final Map elements = new LinkedHashMap();

    /**
     * @param arrayTypeName the items' qualified type of a SOAP-encoded array, else null.
     */
    public TypeDescriptor(String name, String schemaTargetNamespace, String arrayTypeName) {
        // The name and namespace are stored as given; nothing checks that they are set.
        this.name = name;
        this.schemaTargetNamespace = schemaTargetNamespace;
        this.arrayTypeName = arrayTypeName;
    }

    public String getName() {
        return name;
    }

    public String getSchemaTargetNamespace() {
        return schemaTargetNamespace;
    }

    public boolean isArrayType() {
        // Any non-null arrayTypeName makes this an array. The items' type is then taken from
        // getArrayTypeName(), not from the elements.
        return arrayTypeName != null;
    }

    public String getArrayTypeName() {
        return arrayTypeName;
    }

    public void addTypeElementDescriptor(TypeElementDescriptor element) {
        elements.put(element.getName(), element);
    }

    /** The names of the elements in schema order. */
    public List getOrderedTypeElementDescriptors() {
        // A new list on each call, so changing it leaves the elements untouched. It holds names;
        // pass each one to getTypeElementDescriptor.
        return new ArrayList(elements.keySet());
    }

    public TypeElementDescriptor getTypeElementDescriptor(String name) {
        return (TypeElementDescriptor) elements.get(name);
    }
}
