package com.sun.portal.providers.simplewebservice.wsdl;

/** The soap:body of an operation's input: its use, namespace and encodingStyle. */
public class BindingOperationInputDescriptor {

    private final String use;
    private final String namespace;
    private final String encodingStyle;

    /**
     * The values are kept exactly as passed; no default is filled in for an absent attribute.
     */
    public BindingOperationInputDescriptor(String use, String namespace, String encodingStyle) {
        this.use = use;
        this.namespace = namespace;
        this.encodingStyle = encodingStyle;
    }

    /** "encoded" or "literal". */
    public String getUse() {
        return use;
    }

    public String getNamespace() {
        return namespace;
    }

    /** The encoding style URI; "" for none. */
    public String getEncodingStyle() {
        return encodingStyle;
    }
}
