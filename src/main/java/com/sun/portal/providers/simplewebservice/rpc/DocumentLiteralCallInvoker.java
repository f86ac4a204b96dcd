/*
 * Invokes a document/literal web service operation. A service is created from the descriptor's
 * service name and a Call is obtained from the singleton factory. Parameters are then bound to the
 * Call and their values extracted, and the operation is invoked either one-way or
 * request-response. Each failing stage is rethrown as a SimpleWebServiceProcessException with an
 * error code, and a response is mapped back to a parameter.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.SimpleWebServiceException;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceProcessException;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;
import com.sun.portal.providers.simplewebservice.util.SWSParameterUtil;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

public class DocumentLiteralCallInvoker implements CallInvoker {
    /**
     * A non-null response is converted by the parameter utility. A null result, which includes
     * every one-way call, returns a parameter for the first output descriptor with a null string
     * value. With no output descriptors it returns null.
     */
    public SimpleWebServiceParameter invokeXBindingStyleWebService(WebServiceDescriptor wsd, SimpleWebServiceParameter[] params,
            String WSDLPath, int timeOut) throws SimpleWebServiceException {
        Call call = null;
        Service service = null; 
        try {
            service = createService(ServiceFactory.newInstance(), wsd);
            call = DocumentLiteralCallFactoryImpl.getInstance().createCallObject(service, wsd);
        } catch (ServiceException se) {
            // Service or Call creation failures are reported as illegal parameters, and runtime
            // JAX-RPC failures as unknown runtime errors.
            throw new SimpleWebServiceProcessException("ILLEGAL_PARAMETER_ERROR", se.getMessage(), se);
        } catch (JAXRPCException je) {
            throw new SimpleWebServiceProcessException("UNKNOWN_RUNTIME_ERROR", je.getMessage(), je);
        }
    SWSParameterUtil util = SWSParameterUtil.getInstace();
    try {
        // Registers the call's input and output parameters before any values are passed to invoke.
        util.setIOParameters(call, wsd, params);
    } catch (JAXRPCException je) {
        throw new SimpleWebServiceProcessException("ILLEGAL_PARAMETER_ERROR", je.getMessage(), je);
    } catch (IllegalArgumentException e) {
        throw new SimpleWebServiceProcessException("ILLEGAL_PARAMETER_ERROR", e.getMessage(), e);
    }

    Object[] dataObjects = null;

    try {
            dataObjects = util.getValues(params, wsd);
    } catch (Exception e) {
        throw new SimpleWebServiceProcessException("ILLEGAL_PARAMETER_ERROR", e.getMessage(), e);
    }

        Object result = null;
        // Any failure during invocation or response mapping, including transport errors, is
        // reported as an illegal parameter error.
        try {
            result = null;
            if (!wsd.isOneWayOperation())   {
                result = call.invoke(dataObjects);
        } else {
            call.invokeOneWay(dataObjects);
        }
    
        if(result != null) {
                return util.getSWSPFromResponse(result, wsd);
        } else {               
            if (wsd.getOutputParams().length > 0) {
                SimpleWebServiceParameter outParam = new SimpleWebServiceParameter( wsd.getOutputParams()[0], (String)null);
                return outParam;
            }

            return null;
        }
        } catch (Exception e){
                throw new SimpleWebServiceProcessException("ILLEGAL_PARAMETER_ERROR", e.getMessage(), e);
        }
    }

    private Service createService(ServiceFactory serviceFactory, WebServiceDescriptor wsd)
            throws  ServiceException {
        Service service = null;

        // The service QName is made from the name alone, with no namespace.
        service = serviceFactory.createService(new QName(wsd.getServiceName()));

        return service;
    }
}
