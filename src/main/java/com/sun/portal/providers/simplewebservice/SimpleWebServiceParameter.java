package com.sun.portal.providers.simplewebservice;

import com.sun.portal.providers.simplewebservice.util.XList;

/**
 * A value of a web service parameter: the text of a simple type, or for a complex type or an
 * array an XList of the SimpleWebServiceParameters of its members or items.
 */
public class SimpleWebServiceParameter {

    private ParameterDescriptor descriptor;
    private Object value;

    public SimpleWebServiceParameter(ParameterDescriptor descriptor, String value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    public SimpleWebServiceParameter(ParameterDescriptor descriptor, XList value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    public String getName() {
        return descriptor.getName();
    }

    public Class getType() {
        return descriptor.getType();
    }

    public boolean isSimpleType() {
        return descriptor.isSimpleType();
    }

    public boolean isArrayType() {
        return descriptor.isArrayType();
    }

    public boolean isSimpleTypeArray() {
        return descriptor.isSimpleTypeArray();
    }

    /**
     * The value as the call sends it: the text of a simple type made into its Java type (e.g. an
     * Integer), or the XList.
     */
    public Object getValue() {
        // The text is converted through the type's String constructor on every call, e.g. "42"
        // with type Integer gives Integer 42; String texts and XLists are returned as they are.
        if (value instanceof String && getType() != String.class && isSimpleType()) {
            try {
                return getType().getConstructor(new Class[] {String.class}).newInstance(new Object[] {value});
            } catch (Exception e) {
                // Any failure, a missing constructor or text such as "4x" for Integer, becomes
                // this one exception; the cause is not kept.
                throw new IllegalArgumentException(getName() + ": " + value + " is not a " + getType().getName());
            }
        }
        return value;
    }

    public String toString() {
        // Shows the stored text or XList, not the converted value.
        return getName() + "=" + value;
    }
}
