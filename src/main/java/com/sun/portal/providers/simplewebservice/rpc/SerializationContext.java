package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.util.SimpleWebServiceUtilImpl;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.simpletype.SimpleTypeEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDBooleanEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDByteEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDDecimalEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDDoubleEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDFloatEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDIntEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDIntegerEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDLongEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDShortEncoder;
import com.sun.xml.rpc.encoding.simpletype.XSDStringEncoder;
import com.sun.xml.rpc.util.StructMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * What the type handlers register for a parameter: its type's QName and Java holder class, and
 * for a simple type or a simple array the XML schema type and encoder of its values (the
 * serializer of those values, once made).
 */
class SerializationContext {

    /**
     * JAVA_TYPES and ENCODERS are parallel arrays: the encoder at index i handles the class at
     * index i, so both must change together.
     */
    private static final Class[] JAVA_TYPES = {
        String.class, Boolean.class, Integer.class, Long.class, Short.class, Byte.class,
        Float.class, Double.class, BigDecimal.class, BigInteger.class};
    private static final SimpleTypeEncoder[] ENCODERS = {
        XSDStringEncoder.getInstance(), XSDBooleanEncoder.getInstance(), XSDIntEncoder.getInstance(),
        XSDLongEncoder.getInstance(), XSDShortEncoder.getInstance(), XSDByteEncoder.getInstance(),
        XSDFloatEncoder.getInstance(), XSDDoubleEncoder.getInstance(), XSDDecimalEncoder.getInstance(),
        XSDIntegerEncoder.getInstance()};

    QName typeQName;
    QName typeArrayQName;
    Class typeHolderClass;
    SimpleTypeEncoder primitiveTypeEncoder;
    CombinedSerializer serializer;

    /**
     * A simple parameter: its schema type for both QNames; a simple array: the array's type, and
     * the schema type of its items.
     */
    static SerializationContext createSimpleSerializationContext(ParameterDescriptor param) {
        SimpleWebServiceUtilImpl util = new SimpleWebServiceUtilImpl();
        SerializationContext context = new SerializationContext();
        if (param.isArrayType()) {
            context.typeQName = complexTypeQName(param);
            // For a simple array the holder is the class of its items, not an array class.
            context.typeHolderClass = util.getSimpleClassType(param.getArrayTypeName());
        } else {
            context.typeHolderClass = param.getType();
        }
        context.typeArrayQName = util.getSimpleSchemaType(context.typeHolderClass, "");
        if (!param.isArrayType())
            context.typeQName = context.typeArrayQName;
        // Classes are matched by identity. A class outside the ten listed leaves
        // primitiveTypeEncoder null.
        for (int i = 0; i < JAVA_TYPES.length; i++) {
            if (JAVA_TYPES[i] == context.typeHolderClass)
                context.primitiveTypeEncoder = ENCODERS[i];
        }
        return context;
    }

    /** A struct is held in a StructMap, an array of structs in an ArrayList. */
    static SerializationContext createComplexSerializationContext(ParameterDescriptor param) {
        SerializationContext context = new SerializationContext();
        context.typeQName = complexTypeQName(param);
        context.typeHolderClass = param.isArrayType() ? ArrayList.class : StructMap.class;
        return context;
    }

    static QName complexTypeQName(ParameterDescriptor param) {
        // param's value must be an XList. Its target namespace and complex type name form the
        // QName.
        XList type = (XList) param.getValue();
        return new QName(type.getTargetNameSpace(), type.getComplexTypeName());
    }
}
