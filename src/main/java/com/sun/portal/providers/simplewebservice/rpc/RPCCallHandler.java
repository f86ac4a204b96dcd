/*
 * Prepares a JAX-RPC Call for an rpc/encoded operation in two steps. It first walks every input
 * and output parameter descriptor and registers one XMapSerializer per struct type it finds,
 * nested members included. Then it asks the same Service for a Call named by the port and the
 * operation.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.util.StructMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Creates rpc/encoded calls: the structs of the parameters, nested ones too, are written and
 * read by an XMapSerializer registered in the SOAP encoding's type mapping; simple types have
 * JAX-RPC's own.
 */
class RPCCallHandler {

    /**
     * This SOAP encoding namespace selects the Service type mapping that receives the struct
     * serializers, and it is also handed to each XMapSerializer.
     */
    private static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

    public Call createCall(Service service, WebServiceDescriptor wsd) throws ServiceException {
        TypeMapping mapping = service.getTypeMappingRegistry().getTypeMapping(SOAP_ENCODING);
        for (int i = 0; i < wsd.getInputParams().length; i++)
            registerStructs(mapping, wsd.getInputParams()[i]);
        for (int i = 0; i < wsd.getOutputParams().length; i++)
            registerStructs(mapping, wsd.getOutputParams()[i]);
        // A null input namespace becomes "", so the operation QName then has no namespace; the
        // port QName never has one.
        String inputNamespace = wsd.getInputNamespace();
        return service.createCall(new QName(wsd.getPortName()),
            new QName(inputNamespace == null ? "" : inputNamespace, wsd.getMethodName()));
    }

    private void registerStructs(TypeMapping mapping, ParameterDescriptor param) {
        // Simple types need no entry here. An array, even one of structs, is neither registered
        // nor walked, so a struct type used only as array items gets no serializer here.
        if (param.isSimpleType() || param.isArrayType())
            return;
        QName type = SerializationContext.complexTypeQName(param);
        // The check keeps a struct type shared by several parameters or members to a single
        // registration under its QName; its members are walked again each time.
        if (!mapping.isRegistered(StructMap.class, type)) {
            XMapSerializer serializer = new XMapSerializer(type, true, true, SOAP_ENCODING, param);
            mapping.register(StructMap.class, type, new SingletonSerializerFactory(serializer),
                new SingletonDeserializerFactory(serializer));
        }
        XList members = (XList) param.getValue();
        for (int i = 0; i < members.size(); i++)
            registerStructs(mapping, (ParameterDescriptor) members.get(i));
    }
}
