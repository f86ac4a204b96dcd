package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;

import javax.xml.rpc.Service;

/**
 * Base for handlers that register simple-type serializers with a Service's type mapping of an
 * encoding.
 */
abstract class SimpleTypeHandler {
    Service service;
    String encoding;
    SerializationContext context = null;

    /**
     * encoding selects the Service type mapping that registrations go into. TypeHandlerFactory
     * always passes the literal style.
     */
    protected SimpleTypeHandler(Service service, String encoding) {
        this.service = service;
        this.encoding = encoding;
    }

    public abstract void registerSimpleTypeHandlers(ParameterDescriptor param);

    public abstract void registerSimpleTypeArrayHandlers(ParameterDescriptor param);
}
