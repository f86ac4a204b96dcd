/*
 * Holds everything needed to call one operation. That covers the WSDL location, the service, port
 * and method names, and the endpoint. It also holds the input and output namespaces, uses and
 * encoding style URIs, the parameter descriptors and the SOAP binding details. The constructor
 * sets every field except the one-way flag, and nothing changes them afterwards. The flag starts
 * false and changes only through its setter. The getters hand out the stored references, so the
 * parameter arrays are shared between whoever built the descriptor and every reader.
 */
package com.sun.portal.providers.simplewebservice;

/**
 * Describes one operation of a web service, as read from its WSDL: where and how to call it, and
 * its input and output parameters.
 */
public class WebServiceDescriptor {

    private String wsdlURL;
    private String serviceName;
    private String portName;
    private String methodName;
    private String endPointURL;
    /**
     * RPCCallHandler puts the input namespace on the operation's QName, using "" in its place when
     * it is null.
     */
    private String inputNamespace;
    private String outputNamespace;
    private String inputEncodingStyle;
    private String outputEncodingStyle;
    /**
     * These are the encoding style URIs, held apart from the use words "encoded" or "literal" in
     * the two fields above; toString prints each one after "encodingStyle".
     */
    private String inputEncodingStyleURI;
    private String outputEncodingStyleURI;
    /**
     * The arrays are stored without a copy. RPCCallHandler reads their lengths and toString lists
     * them, so both expect them to be non-null.
     */
    private ParameterDescriptor[] inputParams;
    private ParameterDescriptor[] outputParams;
    private String soapBindingStyle;
    private String soapTransport;
    private String soapAction;
    private String serviceDocumentation;
    /**
     * This is not a constructor argument: it stays false until setOneWayOperation is called, and
     * only then does toString mark the method "(one-way)".
     */
    private boolean oneWayOperation = false;

    /**
     * @param inputEncodingStyle the input body's use, "encoded" or "literal"; likewise the output's.
     */
    public WebServiceDescriptor(String wsdlURL, String serviceName, String portName,
            String methodName, String endPointURL, String inputNamespace, String outputNamespace,
            String inputEncodingStyle, String outputEncodingStyle, String inputEncodingStyleURI,
            String outputEncodingStyleURI, ParameterDescriptor[] inputParams,
            ParameterDescriptor[] outputParams, String soapBindingStyle, String soapTransport,
            String soapAction, String serviceDocumentation) {
        this.wsdlURL = wsdlURL;
        this.serviceName = serviceName;
        this.portName = portName;
        this.methodName = methodName;
        this.endPointURL = endPointURL;
        this.inputNamespace = inputNamespace;
        this.outputNamespace = outputNamespace;
        this.inputEncodingStyle = inputEncodingStyle;
        this.outputEncodingStyle = outputEncodingStyle;
        this.inputEncodingStyleURI = inputEncodingStyleURI;
        this.outputEncodingStyleURI = outputEncodingStyleURI;
        this.inputParams = inputParams;
        this.outputParams = outputParams;
        this.soapBindingStyle = soapBindingStyle;
        this.soapTransport = soapTransport;
        this.soapAction = soapAction;
        this.serviceDocumentation = serviceDocumentation;
    }

    public String getWSDLURL() {
        return wsdlURL;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getPortName() {
        return portName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getEndPointURL() {
        return endPointURL;
    }

    public String getInputNamespace() {
        return inputNamespace;
    }

    public String getOutputNamespace() {
        return outputNamespace;
    }

    public String getInputEncodingStyle() {
        return inputEncodingStyle;
    }

    public String getOutputEncodingStyle() {
        return outputEncodingStyle;
    }

    public String getInputEncodingStyleURI() {
        return inputEncodingStyleURI;
    }

    public String getOutputEncodingStyleURI() {
        return outputEncodingStyleURI;
    }

    /**
     * The same array comes back on every call, so changing one of its elements changes this
     * descriptor for every other reader.
     */
    public ParameterDescriptor[] getInputParams() {
        return inputParams;
    }

    public ParameterDescriptor[] getOutputParams() {
        return outputParams;
    }

    public String getSOAPBindingStyle() {
        return soapBindingStyle;
    }

    public String getSOAPTransport() {
        return soapTransport;
    }

    public String getSOAPAction() {
        return soapAction;
    }

    public String getServiceDocumentation() {
        return serviceDocumentation;
    }

    /**
     * The value is false unless setOneWayOperation(true) was called after construction.
     */
    public boolean isOneWayOperation() {
        return oneWayOperation;
    }

    public void setOneWayOperation(boolean oneWayOperation) {
        this.oneWayOperation = oneWayOperation;
    }

    /**
     * Builds a multi-line summary. The service documentation appears in parentheses only when it
     * is non-null. The soapAction is quoted, so an empty one shows as "". Each parameter array is
     * listed through Arrays.asList, which throws NullPointerException for a null array.
     */
    public String toString() {
        return "WebServiceDescriptor\n"
            + "  wsdl:          " + wsdlURL + "\n"
            + "  service:       " + serviceName + (serviceDocumentation != null ? " (" + serviceDocumentation + ")" : "") + "\n"
            + "  port:          " + portName + " at " + endPointURL + "\n"
            + "  method:        " + methodName + (oneWayOperation ? " (one-way)" : "") + "\n"
            + "  binding:       " + soapBindingStyle + ", transport " + soapTransport + ", soapAction \"" + soapAction + "\"\n"
            + "  input:         " + inputEncodingStyle + ", namespace " + inputNamespace + ", encodingStyle " + inputEncodingStyleURI + "\n"
            + "  output:        " + outputEncodingStyle + ", namespace " + outputNamespace + ", encodingStyle " + outputEncodingStyleURI + "\n"
            + "  input params:  " + java.util.Arrays.asList(inputParams) + "\n"
            + "  output params: " + java.util.Arrays.asList(outputParams);
    }
}
