package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.SimpleWebServiceException;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;

/**
 * Invokes a web service operation of one binding style with the parameters given, and gives back
 * its result parameter.
 */
public interface CallInvoker {

    /**
     * Failures of the invocation surface as SimpleWebServiceException; WSDLPath and timeOut are
     * supplied by the caller per call.
     */
    SimpleWebServiceParameter invokeXBindingStyleWebService(WebServiceDescriptor wsd,
        SimpleWebServiceParameter[] params, String WSDLPath, int timeOut) throws SimpleWebServiceException;
}
