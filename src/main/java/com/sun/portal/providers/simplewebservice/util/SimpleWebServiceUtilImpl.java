/*
 * Turns Java call values into SimpleWebServiceParameter trees, using two parallel tables that pair
 * XML Schema simple type names with Java classes. A struct arrives as a Map and is rebuilt in the
 * member order of its descriptor's XList, recursing into nested structs and arrays. Every simple
 * value, alone or as an array item, is stored as its toString text, which
 * SimpleWebServiceParameter.getValue parses back. Absent members, null structs and null arrays
 * give null values or empty lists rather than errors.
 */
package com.sun.portal.providers.simplewebservice.util;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The simple types are XML Schema's string, boolean, int, long, short, byte, float, double,
 * decimal and integer, with their Java classes.
 */
public class SimpleWebServiceUtilImpl implements SimpleWebServiceUtil {

    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Index i of this table and of JAVA_TYPES names the same type, so the two tables must stay in
     * the same order; SerializationContext keeps a copy of JAVA_TYPES in this order too.
     */
    private static final String[] SCHEMA_TYPES = {
        "string", "boolean", "int", "long", "short", "byte", "float", "double", "decimal", "integer"};
    private static final Class[] JAVA_TYPES = {
        String.class, Boolean.class, Integer.class, Long.class, Short.class, Byte.class,
        Float.class, Double.class, BigDecimal.class, BigInteger.class};

    /** The Java class of a simple schema type's local name, or null. */
    public Class getSimpleClassType(String schemaType) {
        // The match is exact and case-sensitive on the local name: "int" gives Integer.class,
        // while a prefixed "xsd:int" or an unknown name gives null.
        for (int i = 0; i < SCHEMA_TYPES.length; i++) {
            if (SCHEMA_TYPES[i].equals(schemaType))
                return JAVA_TYPES[i];
        }
        return null;
    }

    public QName getSimpleSchemaType(Class type, String namespace) {
        for (int i = 0; i < JAVA_TYPES.length; i++) {
            // Classes are compared by identity. Integer.class with a namespace of null or "" gives
            // int in the XML Schema namespace, but the primitive int.class finds no entry.
            if (JAVA_TYPES[i] == type)
                return new QName(namespace == null || namespace.length() == 0 ? XSD : namespace, SCHEMA_TYPES[i]);
        }
        return null;
    }

    public XList createXListFromSimpleArray(Object array, String arrayTypeName,
            String complexTypeName, String namespace) {
        XList items = new XList(complexTypeName, namespace);
        // All items share one descriptor named after the item type; if the item type name is
        // unknown, the descriptor's class is null.
        ParameterDescriptor itemDesc = new ParameterDescriptor(arrayTypeName, getSimpleClassType(arrayTypeName), null, null);
        Object[] values = toArray(array);
        for (int i = 0; i < values.length; i++)
            items.add(new SimpleWebServiceParameter(itemDesc, values[i] == null ? null : values[i].toString()));
        return items;
    }

    public XList createXListFromComplexArray(Object array, ParameterDescriptor arrayDesc) {
        XList desc = (XList) arrayDesc.getValue();
        XList items = new XList(desc.getComplexTypeName(), desc.getTargetNameSpace());
        // The array descriptor's XList holds the item descriptor at index 0; an empty list makes
        // this throw IndexOutOfBoundsException.
        ParameterDescriptor itemDesc = (ParameterDescriptor) desc.get(0);
        Object[] values = toArray(array);
        for (int i = 0; i < values.length; i++)
            items.add(createSWSParameterFromComplexType(values[i], itemDesc));
        return items;
    }

    /**
     * The members follow the descriptor's order; a member is found by its local name, and one
     * that the struct lacks has no value.
     */
    public SimpleWebServiceParameter createSWSParameterFromComplexType(Object struct, ParameterDescriptor desc) {
        XList memberDescs = (XList) desc.getValue();
        XList members = new XList(memberDescs.getComplexTypeName(), memberDescs.getTargetNameSpace());
        for (int i = 0; i < memberDescs.size(); i++) {
            ParameterDescriptor memberDesc = (ParameterDescriptor) memberDescs.get(i);
            // The struct must be a Map or null; any other object makes this cast fail.
            Object value = member((Map) struct, memberDesc.getName());
            if (memberDesc.isSimpleType())
                members.add(new SimpleWebServiceParameter(memberDesc, value == null ? null : value.toString()));
            else if (memberDesc.isArrayType())
                members.add(new SimpleWebServiceParameter(memberDesc, memberDesc.isSimpleTypeArray()
                    ? createXListFromSimpleArray(value, memberDesc.getArrayTypeName(),
                        ((XList) memberDesc.getValue()).getComplexTypeName(), ((XList) memberDesc.getValue()).getTargetNameSpace())
                    : createXListFromComplexArray(value, memberDesc)));
            else
                members.add(createSWSParameterFromComplexType(value, memberDesc));
        }
        return new SimpleWebServiceParameter(desc, members);
    }

    private static Object member(Map struct, String name) {
        // A null struct makes every member null. That in turn gives nested structs null members
        // and arrays empty lists, so the tree keeps the descriptor's full shape.
        if (struct == null)
            return null;
        for (Iterator i = struct.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            // QName keys match by their local part only, and other keys by their string form. If
            // two keys share a local name, the one the map's iterator reaches first wins.
            String local = key instanceof QName ? ((QName) key).getLocalPart() : String.valueOf(key);
            if (local.equals(name))
                return struct.get(key);
        }
        return null;
    }

    /**
     * Null gives an empty array and a Collection gives its own toArray. Any Java array is read by
     * reflection, which boxes primitive items. Any other object makes Array.getLength throw
     * IllegalArgumentException.
     */
    private static Object[] toArray(Object array) {
        if (array == null)
            return new Object[0];
        if (array instanceof Collection)
            return ((Collection) array).toArray();
        Object[] values = new Object[Array.getLength(array)];
        for (int i = 0; i < values.length; i++)
            values[i] = Array.get(array, i);
        return values;
    }
}
