package com.sun.portal.providers.simplewebservice.wsdl;

/** An operation of a port type: the names of its input and output and of their messages. */
public class OperationDescriptor {

    private final String name;
    /**
     * Input and output names may be null. A null name is matched only by a null query in
     * PortTypeDescriptor.getOperationDescriptor.
     */
    private final String inputName;
    /**
     * Message names keep their prefix as written. The prefix must be dealt with before looking
     * them up in DefinitionDescriptor, whose keys are local names.
     */
    private final String inputMessage;
    private final String outputName;
    private final String outputMessage;

    public OperationDescriptor(String name, String inputName, String inputMessage,
            String outputName, String outputMessage) {
        this.name = name;
        this.inputName = inputName;
        this.inputMessage = inputMessage;
        this.outputName = outputName;
        this.outputMessage = outputMessage;
    }

    public String getName() {
        return name;
    }

    public String getInputName() {
        return inputName;
    }

    public String getOutputName() {
        return outputName;
    }

    /** The input message's qualified name as written, e.g. "tns:GetQuoteRequest". */
    public String getInputMessageDescriptorName() {
        return inputMessage;
    }

    public String getOutputMessageDescriptorName() {
        return outputMessage;
    }
}
