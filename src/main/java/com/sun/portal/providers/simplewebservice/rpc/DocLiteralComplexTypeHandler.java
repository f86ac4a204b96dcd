/*
 * Registers literal serializers for structure and array descriptors in a document/literal type
 * mapping. Each registration builds a fresh context, stops if the mapping already holds the pair,
 * chooses a serializer by the type code, and registers it as both serializer and deserializer. The
 * helper methods read the shared context field, so it must be set before they run.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.literal.LiteralArraySerializer;
import com.sun.xml.rpc.soap.SOAPVersion;

import javax.xml.rpc.Service;

/**
 * Registers the serialier and deserializer for the type of parameter that belongs to
 * type other than simple type.
 *
 */
class DocLiteralComplexTypeHandler extends ComplexTypeHandler {

    /**
     * Encoding style given to every serializer this class builds.
     */
    private final String DOCLITERALENCODING = "";

    DocLiteralComplexTypeHandler(Service service, String encoding) {
        super(service, encoding);
    }

    /**
     * Structures are registered under StructMap and arrays under ArrayList, both with the
     * context's type QName. A type code other than the two constants creates no serializer and
     * registers nothing.
     */
    public void registerComplexTypeHandler(ParameterDescriptor paramDesc, int type) { 
        context = SerializationContext.createComplexSerializationContext(paramDesc);
    
        if (isAlreadyRegistered(context.typeHolderClass, context.typeQName)) {
            return;
        }

        CombinedSerializer soapSerializer = null;

        soapSerializer = createComplexSerializer(paramDesc, type);

        SingletonSerializerFactory sf = new SingletonSerializerFactory(soapSerializer);
        SingletonDeserializerFactory df = new SingletonDeserializerFactory(soapSerializer);

        if (type == ComplexTypeHandler.COMPLEX_TYPE_SERIALIZER) {
            typeMapping.register(com.sun.xml.rpc.util.StructMap.class, context.typeQName, sf, df);
        } else if (type == ComplexTypeHandler.COMPLEX_ARRAY_TYPE_SERIALIZER) {
            typeMapping.register(java.util.ArrayList.class, context.typeQName, sf, df);
        }
        
    }

    /**
     * Returns null for any type code other than the structure or array constant.
     */
    protected CombinedSerializer createComplexSerializer(ParameterDescriptor paramDesc, int type) {
        CombinedSerializer soapSerializer = null;

        if (type == ComplexTypeHandler.COMPLEX_TYPE_SERIALIZER) {
            soapSerializer = createComplexTypeSerializer(context, paramDesc);
        } else if (type == ComplexTypeHandler.COMPLEX_ARRAY_TYPE_SERIALIZER) {
            soapSerializer =createComplexTypeArraySerializer(context, paramDesc);
        }

        return soapSerializer;

    }

    /**
     * The array serializer is built with ArrayList and StructMap as its classes and no element
     * serializer, so array elements are handled as structures.
     */
    protected CombinedSerializer createComplexTypeArraySerializer(SerializationContext context, ParameterDescriptor paramDesc) {

        return new LiteralArraySerializer(context.typeQName,
                true,
                DOCLITERALENCODING,
                false,
                java.util.ArrayList.class,
                null,
                com.sun.xml.rpc.util.StructMap.class);

    }

    /**
     * The structure serializer is built for the context's type QName as nullable, without type
     * encoding, for SOAP 1.1.
     */
    protected CombinedSerializer createComplexTypeSerializer(SerializationContext context, ParameterDescriptor paramDesc) {
        LiteralStructureSerializer lss = 
                new LiteralStructureSerializer(context.typeQName,
                        false,
                        true,
                        DOCLITERALENCODING,
                        SOAPVersion.SOAP_11);

        return lss;

    }
    
}
