package com.sun.portal.providers.simplewebservice.wsdl;

/** An element of a complex type: its name, its qualified type, and whether it repeats. */
public class TypeElementDescriptor {

    private final String name;
    private final String type;
    /**
     * Set from maxOccurs being "unbounded" or a number above one, and always true for the item
     * element given to an array type that declares no elements.
     */
    private final boolean repeated;

    public TypeElementDescriptor(String name, String type, boolean repeated) {
        this.name = name;
        this.type = type;
        this.repeated = repeated;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** Whether maxOccurs allows more than one. */
    public boolean isRepeated() {
        return repeated;
    }
}
