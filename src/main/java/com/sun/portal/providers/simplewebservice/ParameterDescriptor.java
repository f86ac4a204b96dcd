package com.sun.portal.providers.simplewebservice;

import com.sun.portal.providers.simplewebservice.util.SimpleWebServiceUtilImpl;
import com.sun.portal.providers.simplewebservice.util.XList;

/**
 * Describes a parameter of a web service operation: its name and Java type. A simple type is a
 * Java class such as String or Integer; a complex type or an array has the type XList and, as its
 * value, an XList of the ParameterDescriptors of its members (of an array: of its item).
 */
public class ParameterDescriptor {

    private String name;
    private Class type;
    private Object value;
    private boolean arrayType = false;
    private String arrayTypeName = null;
    private boolean repeated = false;

    /**
     * @param parent the complex parameter that this one is a member of, or null; a descriptor
     *        does not need it.
     */
    public ParameterDescriptor(String name, Class type, Object value, ParameterDescriptor parent) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSimpleType() {
        // Only XList marks a complex type or an array; every other Class, even a user-defined one,
        // counts as simple.
        return type != XList.class;
    }

    public boolean isArrayType() {
        return arrayType;
    }

    public void setArrayType(boolean arrayType) {
        this.arrayType = arrayType;
    }

    /** The local name of the array's item type, e.g. "string" or "Address". */
    public String getArrayTypeName() {
        return arrayTypeName;
    }

    public void setArrayTypeName(String arrayTypeName) {
        this.arrayTypeName = arrayTypeName;
    }

    public boolean isSimpleTypeArray() {
        // Needs arrayTypeName: an array whose item name maps to no simple class is an array of a
        // complex type.
        return arrayType && new SimpleWebServiceUtilImpl().getSimpleClassType(arrayTypeName) != null;
    }

    /** Whether the member may occur more than once (maxOccurs). */
    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    public String toString() {
        // e.g. a repeated String member "tag" gives "tag:java.lang.String*"; a complex array gives
        // its name, the complex type name, "[]" and then the members. A complex descriptor's value
        // must be an XList here.
        StringBuffer s = new StringBuffer(name).append(':');
        if (isSimpleType()) {
            s.append(type.getName());
        } else {
            XList members = (XList) value;
            s.append(members.getComplexTypeName()).append(arrayType ? "[]" : "").append(members);
        }
        return s.append(repeated ? "*" : "").toString();
    }
}
