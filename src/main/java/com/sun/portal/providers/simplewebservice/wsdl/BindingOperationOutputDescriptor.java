package com.sun.portal.providers.simplewebservice.wsdl;

/** The soap:body of an operation's output, with the same attributes as an input's. */
public class BindingOperationOutputDescriptor extends BindingOperationInputDescriptor {

    /**
     * It adds nothing, so code written for inputs also handles outputs.
     */
    public BindingOperationOutputDescriptor(String use, String namespace, String encodingStyle) {
        super(use, namespace, encodingStyle);
    }
}
