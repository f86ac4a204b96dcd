/*
 * Base class for handlers that register serializers for non-simple parameter types in a JAX-RPC
 * service's type mapping. It holds the service, the encoding URI that selects the mapping, and a
 * context that subclasses fill in before they check or register a type.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

abstract class ComplexTypeHandler {
    TypeMappingRegistry registry = null;
    TypeMapping         typeMapping = null;
    Service             service = null;
    String              encoding = "http://schemas.xmlsoap.org/soap/encoding/";
    SerializationContext context = null;

    public static final int COMPLEX_TYPE_SERIALIZER  = 1;
    public static final int COMPLEX_ARRAY_TYPE_SERIALIZER = 2;

    protected ComplexTypeHandler(Service service, String encoding) {
        this.service = service;
        this.encoding = encoding;
    }

    /**
     * On the first call the registry and the mapping for the encoding are fetched from the service
     * and cached. Later calls reuse that mapping and ask only whether the class and QName pair
     * already has a registration.
     */
    protected boolean isAlreadyRegistered(Class javaClass, QName qName) {
        boolean isRegistered = false;

        if (registry == null && typeMapping == null) {
            registry = service.getTypeMappingRegistry();
            typeMapping = registry.getTypeMapping(encoding);
        }

        isRegistered = typeMapping.isRegistered(javaClass, qName);
        if (isRegistered) {
            isRegistered = true;
        } 

        return isRegistered;
    }

    public abstract void registerComplexTypeHandler(ParameterDescriptor paramDesc, int type) ;

}
