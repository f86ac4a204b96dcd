/*
 * Builds a JAX-RPC Call for a document/literal operation. Every input descriptor is walked
 * depth-first and registered through the handlers from TypeHandlerFactory. A literal fragment
 * serializer is then registered for the first output parameter only. The Call is created last,
 * from the port name and the operation QName, so all registrations are already on the service's
 * type mappings when it exists.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.literal.LiteralFragmentSerializer;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * Creates document/literal calls, registering the serializers and deserializers
 * for the input parameters and the first output parameter.
 *
 */
class DocLiteralCallHandler
{

    /**
     * A null input array skips input registration. A null or empty output array skips output
     * registration. For example, with two output descriptors only index 0 gets a serializer, and
     * the other is never registered here.
     */
    public Call createCall(Service service, WebServiceDescriptor wsd)
    throws ServiceException
    {
        String inputNamespace;
        ParameterDescriptor[] inputParamDesc = wsd.getInputParams();
        if (inputParamDesc != null)
        {
            for (int i = 0; i < inputParamDesc.length; i++)
            {
                registerSerializers(service, inputParamDesc[i], wsd.getInputEncodingStyleURI());
            }
        }

        ParameterDescriptor[] outputParamDesc = wsd.getOutputParams();
        if (outputParamDesc != null && outputParamDesc.length > 0)
        {
            registerSerializerForDocLiteralOutput(service, outputParamDesc[0], wsd.getOutputEncodingStyleURI());
        }
        inputNamespace = wsd.getInputNamespace();
        // With no input namespace, the operation QName uses an empty namespace URI and takes only
        // the method name as its local part.
        if (inputNamespace == null) inputNamespace = "";
        // The port QName is built from its local name alone, with no namespace.
        return (service.createCall(new QName(wsd.getPortName()), new QName(inputNamespace, wsd.getMethodName())));
    }

    /**
     * The descriptor decides between a simple and a complex context, and that context supplies the
     * type QName. One fragment serializer acts as both serializer and deserializer. It is
     * registered under SOAPElement for that QName in the mapping for the given style, so the
     * output of that type maps to SOAPElement.
     */
    private void registerSerializerForDocLiteralOutput(Service service, ParameterDescriptor paramDesc, String style)
    {
        SerializationContext context = null;
        if (paramDesc.isSimpleType()) {
            context = SerializationContext.createSimpleSerializationContext(paramDesc);
        } else {
        context = SerializationContext.createComplexSerializationContext(paramDesc);
        }
        LiteralFragmentSerializer ls = new LiteralFragmentSerializer(context.typeQName,
                true,
                style);

        SingletonSerializerFactory sf = new SingletonSerializerFactory(ls);
        SingletonDeserializerFactory df = new SingletonDeserializerFactory(ls);
        service.getTypeMappingRegistry().getTypeMapping(style).register(
                javax.xml.soap.SOAPElement.class,
                context.typeQName, sf, df);

    }

     /**
      * The descriptor itself is registered first, then each non-simple member of its XList value
      * is registered by recursion, to any depth. Simple members inside a structure or complex
      * array get no separate registration here. A non-simple descriptor must hold an XList of
      * ParameterDescriptor as its value, or the cast fails.
      */
     private void registerSerializers(Service service, ParameterDescriptor paramDesc, String style) {

        registerParameterDescriptor(service, paramDesc, style);

        if (paramDesc.isArrayType()) {
            if (!paramDesc.isSimpleTypeArray()) {
                XList elements = (XList)paramDesc.getValue();
                Iterator itr = elements.iterator();
                while (itr.hasNext()) {
                    ParameterDescriptor param = (ParameterDescriptor)itr.next();
                    if (!param.isSimpleType()) {
                        registerSerializers(service, param, style);
                    }
                }
            }
        } else {    
            if (!paramDesc.isSimpleType()) {
                XList elements = (XList)paramDesc.getValue();
                Iterator itr = elements.iterator();
                while (itr.hasNext()) {
                    ParameterDescriptor param = (ParameterDescriptor)itr.next();
                    if (!param.isSimpleType()) {
                        registerSerializers(service, param, style);
                    }
                }
            }
        }
    }

    /**
     * The two flags give four cases. A simple array goes to the simple handler's array method, and
     * a complex array goes to the complex handler with the array code. A simple scalar goes to the
     * simple handler, and a structure goes to the complex handler with the structure code.
     */
    private void registerParameterDescriptor(Service service, ParameterDescriptor pDesc, String style) {
        if (pDesc.isArrayType()) {
            if (pDesc.isSimpleTypeArray()) {
                (TypeHandlerFactory.getSimpleTypeHandler(service, style)).registerSimpleTypeArrayHandlers(pDesc);
            } else {
                // must be a complex array type
                (TypeHandlerFactory.getComplexTypeHandler(service, style)).registerComplexTypeHandler(pDesc,
                        ComplexTypeHandler.COMPLEX_ARRAY_TYPE_SERIALIZER);
            }
        } else {
            if (pDesc.isSimpleType()) {
                (TypeHandlerFactory.getSimpleTypeHandler(service, style)).registerSimpleTypeHandlers(pDesc);
            } else {

                // must be a complex type.
                (TypeHandlerFactory.getComplexTypeHandler(service, style)).registerComplexTypeHandler(pDesc,
                    ComplexTypeHandler.COMPLEX_TYPE_SERIALIZER);
            }
        }
    }
    
}
