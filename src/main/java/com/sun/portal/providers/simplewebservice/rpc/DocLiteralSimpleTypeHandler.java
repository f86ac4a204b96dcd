/*
 * Registers literal serializers for simple-typed parameters and for arrays of them. Each call puts
 * a fresh context in the shared field, fetches the mapping for the handler's encoding, and returns
 * early if the pair is already present. A scalar gets one simple-type serializer. An array gets an
 * element serializer that is stored in the context and then wrapped by an array serializer
 * registered under XList.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.literal.LiteralArraySerializer;
import com.sun.xml.rpc.encoding.literal.LiteralSimpleTypeSerializer;

import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Registers the serializers and deserializers for the type of parameter that belongs to
 * simple type.
 *
 * Note: for simple types, com.sun.xml.rpc.encoding.literal.LiteralSimpleTypeSerializer
 * is used for literal serialization.
 */

class DocLiteralSimpleTypeHandler extends SimpleTypeHandler {

    /**
     * Encoding style given to both serializers built below.
     */
    private final String DOCLITERALENCODING = "";

    DocLiteralSimpleTypeHandler(Service service, String encoding) {
        super(service, encoding);
    }
    
    /**
     * A scalar is keyed by the context's holder class and its typeArrayQName, the same QName the
     * element serializer is built with. A repeat call for that pair changes nothing.
     */
    public void registerSimpleTypeHandlers(ParameterDescriptor param) {

        context = SerializationContext.createSimpleSerializationContext(param);
        
        TypeMappingRegistry registry = service.getTypeMappingRegistry();
        TypeMapping mapping = registry.getTypeMapping(encoding);

        if (mapping.isRegistered(context.typeHolderClass, context.typeArrayQName)) {
            return;
        }

        CombinedSerializer primitiveArraySerializer = getPrimitiveTypeSerializer(context);
        context.serializer = primitiveArraySerializer;

        SingletonSerializerFactory sf = new SingletonSerializerFactory(primitiveArraySerializer);
        SingletonDeserializerFactory df = new SingletonDeserializerFactory(primitiveArraySerializer);

        mapping.register(context.typeHolderClass, context.typeArrayQName, sf, df);

    }

    /**
     * An array is keyed by XList and the context's typeQName. The check and the registration use
     * the same pair, so a second call returns early.
     */
    public void registerSimpleTypeArrayHandlers(ParameterDescriptor param) {
        context = SerializationContext.createSimpleSerializationContext(param);

        TypeMappingRegistry registry = service.getTypeMappingRegistry();
        TypeMapping mapping = registry.getTypeMapping(encoding);

        if (mapping.isRegistered(XList.class, context.typeQName)) {
            return;
        }

        CombinedSerializer primitiveSerializer = getPrimitiveTypeSerializer(context);
        // This must come before the next line, because the array serializer takes its element
        // serializer from context.serializer. Reversing them would build the array with no element
        // serializer.
        context.serializer = primitiveSerializer;

        CombinedSerializer primitiveArraySerializer = getPrimitiveTypeArraySerializer(context);

        SingletonSerializerFactory sf = new SingletonSerializerFactory(primitiveArraySerializer);
        SingletonDeserializerFactory df = new SingletonDeserializerFactory(primitiveArraySerializer);

        mapping.register( XList.class, context.typeQName, sf, df);
    }

    /**
     * Element serializer named by typeArrayQName, which converts values with the context's
     * primitive type encoder.
     */
    protected CombinedSerializer getPrimitiveTypeSerializer(SerializationContext context)
    {
        return new LiteralSimpleTypeSerializer(context.typeArrayQName, DOCLITERALENCODING, context.primitiveTypeEncoder);
    }

    /**
     * Array serializer for typeQName that writes each element with context.serializer and uses the
     * holder class as the element class.
     */
    protected CombinedSerializer getPrimitiveTypeArraySerializer (SerializationContext context)
    {
        return new LiteralArraySerializer(context.typeQName,
                true,
                DOCLITERALENCODING,
                false,
                null,
                context.serializer,
                context.typeHolderClass);
    }
 
}
