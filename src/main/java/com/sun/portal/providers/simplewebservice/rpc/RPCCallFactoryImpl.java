/*
 * Lazily created singleton that builds RPC-style Calls. Call creation and registration go to a new
 * RPCCallHandler each time. The endpoint, operation style with "rpc" as default, an always-enabled
 * SOAPAction defaulting to empty, and any input encoding style are then set from the descriptor.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;

import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public class RPCCallFactoryImpl implements SWSCallFactory {
    private static RPCCallFactoryImpl ourInstance = null;

    /**
     * Synchronized, so two threads arriving first still share a single instance.
     */
    public synchronized static RPCCallFactoryImpl getInstance() {
    if (ourInstance == null) {
            ourInstance = new RPCCallFactoryImpl();
        }
        return ourInstance;
    }

    private RPCCallFactoryImpl() {

    }

    private static final String ENCODING_STYLE_URI_PROPERTY = "javax.xml.rpc.encodingstyle.namespace.uri";

    private static final int COMPLEX_TYPE_SERIALIZER = 1;
    private static final int COMPLEX_ARRAY_TYPE_SERIALIZER = 2;


    public Call createCallObject(Service service, WebServiceDescriptor wsd) throws ServiceException {
        RPCCallHandler rpcCallHandler = new RPCCallHandler();
        Call call = rpcCallHandler.createCall(service, wsd);
        setCallProperties(call, wsd);
        return call;
    }

    private void setCallProperties(Call call, WebServiceDescriptor wsd) throws JAXRPCException {
        // set targetEndPoint
        call.setTargetEndpointAddress(wsd.getEndPointURL());

        // set SOAPBindingStyle
        String inputStyle = wsd.getSOAPBindingStyle();
        if (inputStyle == null) {
            inputStyle = "rpc";
        }
        call.setProperty("javax.xml.rpc.soap.operation.style", inputStyle);

        // set soapaction.
        String soapAction = wsd.getSOAPAction();
        if (soapAction == null) {
            soapAction = "";
        }
        // The SOAPAction use flag is always set to true, so the URI below is always sent, even
        // when empty.
        call.setProperty("javax.xml.rpc.soap.http.soapaction.use", new Boolean(true));
        call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", soapAction);
        // The encoding style property is set only when the descriptor provides one.
        if (wsd.getInputEncodingStyleURI() != null) {
            call.setProperty(ENCODING_STYLE_URI_PROPERTY, wsd.getInputEncodingStyleURI());
        }
    }

}
