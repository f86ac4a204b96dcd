package com.sun.portal.providers.simplewebservice.util;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;

import javax.xml.namespace.QName;

/**
 * Maps between the Java values of web service calls and SimpleWebServiceParameters.
 */
public interface SimpleWebServiceUtil {

    /**
     * The XML schema type of a simple Java type, in the schema namespace given ("" for XML
     * Schema's), or null when the type is not simple.
     */
    QName getSimpleSchemaType(Class type, String namespace);

    /** The items of an array of simple values, as parameters of the item type. */
    XList createXListFromSimpleArray(Object array, String arrayTypeName, String complexTypeName,
        String namespace);

    /** The items of an array (or collection) of structs, as parameters of the array's item. */
    XList createXListFromComplexArray(Object array, ParameterDescriptor arrayDesc);

    /** A struct (a Map of member QNames to values) as a parameter of its complex type. */
    SimpleWebServiceParameter createSWSParameterFromComplexType(Object struct, ParameterDescriptor desc);
}
