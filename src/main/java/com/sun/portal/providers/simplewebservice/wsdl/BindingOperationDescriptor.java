/*
 * An immutable record that pairs one operation's name and soapAction with the soap:body
 * descriptors of its input and output; it holds no reference back to its binding.
 */
package com.sun.portal.providers.simplewebservice.wsdl;

/** An operation of a binding: its soapAction and how its input and output bodies are written. */
public class BindingOperationDescriptor {

    private final String name;
    private final String soapAction;
    private final BindingOperationInputDescriptor input;
    private final BindingOperationOutputDescriptor output;

    public BindingOperationDescriptor(String name, String soapAction,
            BindingOperationInputDescriptor input, BindingOperationOutputDescriptor output) {
        this.name = name;
        this.soapAction = soapAction;
        this.input = input;
        this.output = output;
    }

    public String getName() {
        return name;
    }

    public String getSOAPAction() {
        return soapAction;
    }

    /**
     * Neither body descriptor is checked, so a caller gets exactly what the constructor received,
     * null included.
     */
    public BindingOperationInputDescriptor getBindingOperationInputDescriptor() {
        return input;
    }

    public BindingOperationOutputDescriptor getBindingOperationOutputDescriptor() {
        return output;
    }
}
