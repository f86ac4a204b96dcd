package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;

import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * Makes the JAX-RPC Call for a web service operation, with the types that it needs registered
 * with the Service.
 */
public interface SWSCallFactory {

    /**
     * Failures while registering types or creating the Call surface as ServiceException.
     */
    Call createCallObject(Service service, WebServiceDescriptor wsd) throws ServiceException;
}
