/*
 * Converts between trees of SimpleWebServiceParameter and the values a JAX-RPC Call uses, through
 * one shared instance. getValues turns input parameters into call arguments: plain values for
 * simple types, Object[] for simple arrays, an ArrayList of StructMap for complex arrays, and a
 * StructMap per struct, nested as deep as the XList tree goes. setIOParameters registers the
 * return type and the input parameter types on the Call, and document-style bindings also ask for
 * the response as a SOAPElement. getSWSPFromResponse rebuilds a parameter from that response,
 * either from the SOAPElement's child elements or from an RPC result through SimpleWebServiceUtil.
 * Only the first output descriptor is ever used.
 */
package com.sun.portal.providers.simplewebservice.util;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;
import com.sun.xml.rpc.util.StructMap;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;

public class SWSParameterUtil {
    
    private static final  SWSParameterUtil swsParameterUtil = new SWSParameterUtil();
    
    /**
     * One SimpleWebServiceUtilImpl serves every call for schema type lookup and for converting RPC
     * results.
     */
    private static final SimpleWebServiceUtil swsRPCUtil = new SimpleWebServiceUtilImpl();
    
    /**
     * The private constructor leaves getInstace as the only way to obtain the helper.
     */
    private SWSParameterUtil(){};
    
    public static SWSParameterUtil getInstace(){
        return swsParameterUtil;
    }
    
    /* Get the input values from SimpleWebServiceParameters
     */
    public Object[] getValues(SimpleWebServiceParameter[] params,
            WebServiceDescriptor desc)
            throws IllegalArgumentException {
        
        // A null params array gives an empty result, and otherwise values[i] always corresponds to
        // params[i], the same order in which setInputParameters registers the parameters.
        Object[] values = new Object[params == null ? 0 : params.length];
        SimpleWebServiceParameter d = null;
        for (int i = 0; params != null && i < params.length; i++) {
            d = params[i];
            
            if (d.isSimpleType()) {
                values[i] = d.getValue();
            } else {
                values[i] = getInputValues(d);
            }
        }
        return values;
    }
    
    /**
     * Arrays are handed to the two array builders. Otherwise the value must be an XList of child
     * parameters, each stored under a namespace-less QName of its name; XList-typed children
     * recurse. For example, a struct with children street (String) and geo (XList) becomes
     * {street: value, geo: StructMap{...}}.
     */
    private Object getInputValues(SimpleWebServiceParameter param) {
        
        /* If this an Array type,process it and return 
         */
        if (param.isArrayType()) {
            if (param.isSimpleTypeArray()) {
                return getSimpleArrayInputValues(param);
            } else {
                return getComplexArrayInputValues(param);
            }
        }
        
        //Its a complex type, get the immediate childs.
        XList xList = (XList) param.getValue();
        Iterator itr = xList.iterator();
        
        StructMap map = new StructMap();
        
        while (itr.hasNext()) {
            SimpleWebServiceParameter childParam = (SimpleWebServiceParameter) itr.next();
            if( childParam.getType().equals(XList.class)){
                
                map.put(new QName(childParam.getName()), getInputValues(childParam));
            }else{//its a simple type
                
                map.put(new QName(childParam.getName()), childParam.getValue());
                
            }
        }
        return map;
    }

    
    /**
     * Each element must be a SimpleWebServiceParameter, and only its raw value is kept, in list
     * order. An empty XList gives an empty array.
     */
    private Object getSimpleArrayInputValues(SimpleWebServiceParameter arrayParam) {
        
        XList simpleArrayValues = (XList) arrayParam.getValue();
        Object[] values = new Object[simpleArrayValues.size()];
        
        for (int i = 0; i < values.length; i++) {
            values[i] = ((SimpleWebServiceParameter) simpleArrayValues.
                    get(i)).getValue();
        }
        return values;
    }
    
    
    /**
     * Each element is a struct parameter whose value is an XList of members, and one StructMap is
     * built per element. add(i, ...) always appends, since i equals the list's current size.
     */
    private Object getComplexArrayInputValues(SimpleWebServiceParameter arrayParam) {
        
        XList complexArrayValues = (XList) arrayParam.getValue();
        ArrayList arrayValueList = new ArrayList();
        
        for(int i= 0; i < complexArrayValues.size();i++){
            
            StructMap structValue = new StructMap();
            
            XList complexStructList = (XList)((SimpleWebServiceParameter)complexArrayValues.get(i)).getValue();
            
            Iterator memberListIterator = complexStructList.iterator();
            
            while(memberListIterator.hasNext()){
                SimpleWebServiceParameter member = (SimpleWebServiceParameter)memberListIterator.next();
                
                if(member.getType().equals(XList.class)){
                    
                    structValue.put(new QName(member.getName()),getInputValues(member));
                    
                }else{ //simple types
                    structValue.put(new QName(member.getName()), member.getValue());
                    
                }
            }
            arrayValueList.add(i,structValue);
        }
        return arrayValueList;
    }

    
    private SimpleWebServiceParameter getSWSPFromRPCObject(Object response,
            WebServiceDescriptor desc){
        
        SimpleWebServiceParameter outputParam = null;
        
        // Simple outputs become the response's string form. Arrays are rebuilt as an XList: simple
        // arrays need the array type name plus the complex type name and namespace from the
        // descriptor's XList, while complex arrays use the whole descriptor.
        ParameterDescriptor outputDesc = desc.getOutputParams()[0]; // only the first output param is used
        
        if( outputDesc.isSimpleType())
            
            outputParam = new SimpleWebServiceParameter(outputDesc,response.toString());
        
        else{
            
            /* For Array types the response will be an array,convert the response into
             * SWSParameter.
             */
            if( outputDesc.isArrayType()){
                XList array = null;
                XList xList = (XList)outputDesc.getValue();
                
                if( outputDesc.isSimpleTypeArray()){
                    array = swsRPCUtil.createXListFromSimpleArray(response,
                            outputDesc.getArrayTypeName(),
                            xList.getComplexTypeName(),
                            xList.getTargetNameSpace());
                }
                else{
                    array = swsRPCUtil.createXListFromComplexArray(response,outputDesc);
                }
                outputParam = new SimpleWebServiceParameter(outputDesc,array);
            }
            else{//Scalar complex types
                outputParam = swsRPCUtil.createSWSParameterFromComplexType(response,outputDesc);
            }
        }
        return outputParam;
    }
    
    /* Accepts the response and tranforms that response Object into SimpleWebServiceParameter.
     */
    public SimpleWebServiceParameter getSWSPFromResponse(Object response,
            WebServiceDescriptor wsDesc) {
        
        // A SOAPElement arrives when doExtendedConfiguration asked for SOAPElement as the return
        // class, which it does for document-style bindings. Anything else is treated as an RPC
        // result.
        if( response instanceof SOAPElement){
            return getSWSPFromSOAPElement((SOAPElement) response, wsDesc);
        }else{
            return getSWSPFromRPCObject(response,wsDesc);
        }
    }
    
    private SimpleWebServiceParameter getSWSPFromSOAPElement(SOAPElement soapbodyElement,
            WebServiceDescriptor wsDesc){
        
        SimpleWebServiceParameter response = null;

        // A null first descriptor gives a null result.
        ParameterDescriptor outputDesc = wsDesc.getOutputParams()[0];

        if( outputDesc != null ){
            response = createResponseSWSParameterwithnull(outputDesc,soapbodyElement);
        }
        
        return response;
    }
    
    private void debugNode(Node node){
        System.out.println("Node Name" + node.getNodeName());
        System.out.println("Node Type " + node.getNodeType());
        System.out.println("Node Value" + node.getValue());
    }
    
    private SimpleWebServiceParameter createResponseSWSParameter(ParameterDescriptor outputDesc,
            SOAPElement soapbodyElement) {
        
        SimpleWebServiceParameter response = null;
        
        if(soapbodyElement == null){
            
            return new SimpleWebServiceParameter(outputDesc,"");
        }
        
        if(outputDesc.getType() == XList.class){
            
            XList xList = (XList) outputDesc.getValue();
            
            XList complexValue = new XList(xList.getComplexTypeName(),xList.getTargetNameSpace());
            
            ArrayList valuesList = getElementNodesList(soapbodyElement.getChildElements());
            
            if( xList.size() != valuesList.size()){
                System.out.println("Fatal Error"+xList.size()+" "+valuesList.size());
            }
            
            for(int i =0;i<xList.size();i++){
                complexValue.add(createResponseSWSParameter((ParameterDescriptor) xList.get(i),
                        (SOAPElement) valuesList.get(i)));
            }
            response = new SimpleWebServiceParameter(outputDesc,complexValue);
        }
        else{
            
            if (soapbodyElement != null){
                response = new SimpleWebServiceParameter(outputDesc,soapbodyElement.getValue());
            }
            else
                response = new SimpleWebServiceParameter(outputDesc,(String)null);
        }
        return response;
    }
    
    /**
     * A null element yields a parameter with a null value. For XList descriptors, each member
     * descriptor in order collects every child element with the same local name and adds one
     * parameter per match, so repeated children add several entries and absent ones add none. For
     * example, descriptor [a, b] and children b, a, a give a, a, b. Other descriptors take the
     * element's text value.
     */
    private SimpleWebServiceParameter createResponseSWSParameterwithnull(ParameterDescriptor outputDesc,
            SOAPElement soapbodyElement) {
        
        SimpleWebServiceParameter response = null;
        
        if(soapbodyElement == null){
            return new SimpleWebServiceParameter(outputDesc, (String) null);
        }
        
        if(outputDesc.getType() == XList.class){
            
            XList xList = (XList) outputDesc.getValue();
            
            XList complexValue = new XList(xList.getComplexTypeName(),xList.getTargetNameSpace());
            
            ArrayList valuesList = getElementNodesList(soapbodyElement.getChildElements());
            
            // A count mismatch is only printed to standard output. Matching below goes by name,
            // not position, so it still proceeds.
            if( xList.size() != valuesList.size()){
                System.out.println("Fatal Error"+xList.size()+" "+valuesList.size());
            }
            
            for(int i =0;i<xList.size();i++){
                ParameterDescriptor complexParam = (ParameterDescriptor) xList.
                        get(i);
                ArrayList childElementList =
                    getChildElementWithName(valuesList,
                        complexParam.getName());
                
                for (int j = 0; j <
                        childElementList.size();
                        j++) {
                    complexValue.add(createResponseSWSParameterwithnull(complexParam,
                            (SOAPElement) childElementList.get(j)));
                }
            }
            response = new SimpleWebServiceParameter(outputDesc,complexValue);
        }
        else{
            if (soapbodyElement != null){
                response = new SimpleWebServiceParameter(outputDesc,soapbodyElement.getValue());
            }
            else
                response = new SimpleWebServiceParameter(outputDesc,(String)null);
        }
        return response;
    }
    
    private boolean isElementNode(Node node){
        if(node == null || node.getNodeType() == Node.ELEMENT_NODE)
            return true;
        else
            return false;
    }
    
    /**
     * Compares local names only, ignoring namespaces, and keeps matches in document order.
     */
    private ArrayList getChildElementWithName(ArrayList valuesList,String name){
        
        Node elementNode = null;
        
        ArrayList returnList = new ArrayList();
        
        for(int i =0;i<valuesList.size();i++){
            
            elementNode = (Node) valuesList.get(i);
            
            if(elementNode.getLocalName().equals(name)){
                returnList.add(elementNode);
            }
        }
        return returnList;
    }
    
    
    private XList createRecursiveResponseSWSParameter(ParameterDescriptor outputDesc,
            SOAPElement soapbodyElement) {
        
        XList xList = (XList) outputDesc.getValue();
        
        XList complexValue = new XList(xList.getComplexTypeName(),xList.getTargetNameSpace());
        
        ArrayList valuesList = getElementNodesList(soapbodyElement.getChildElements());
        
        for(int i =0;i<xList.size();i++){
            
            ParameterDescriptor childParamDesc = (ParameterDescriptor)xList.get(i);
            
            SimpleWebServiceParameter childParam;
            
            SOAPElement child = (SOAPElement)valuesList.get(i);
            
            if( childParamDesc.getType() == XList.class){
                
                XList childList = createRecursiveResponseSWSParameter(childParamDesc,child);
                childParam = new SimpleWebServiceParameter(childParamDesc,childList);
                
            }else{
                childParam = new SimpleWebServiceParameter(childParamDesc,child.getValue());
            }
            
            complexValue.add(childParam);
        }
        return complexValue;
    }
    
    
    /**
     * Drops text, comment and other non-element children so that only elements remain, in document
     * order.
     */
    private ArrayList getElementNodesList(Iterator childNodesIter) {
        
        ArrayList list = new ArrayList();
        
        Node child = null;
        

        // Get all the element nodes
        while (childNodesIter.hasNext()) {
            
            child = (Node) childNodesIter.next();
            
            if(child.getNodeType() == Node.ELEMENT_NODE)
                list.add(child);
        }
        
        return list;
    }
    
    
    private ArrayList getElementNodesList(Iterator childNodesIter,String name) {
        
        ArrayList list = new ArrayList();
        
        Node child = null;

        // Get all the element nodes with the given name
        while (childNodesIter.hasNext()) {
            
            child = (Node) childNodesIter.next();
            
            if(child.getNodeType() ==Node.ELEMENT_NODE && child.getNodeName().equals(name))
                list.add(child);
        }
        
        return list;
    }
    
    /**
     * The return type is set first and only when the descriptor declares at least one output; the
     * input parameters are then added in array order.
     */
    public void setIOParameters(Call axisCall,
            WebServiceDescriptor wsDesc,
            SimpleWebServiceParameter[] swsInputParams)
            throws JAXRPCException, IllegalArgumentException {
        
        //Set the output type only if there is an output param
        if (wsDesc.getOutputParams().length > 0) {
           setOutputParameter(axisCall,wsDesc,swsRPCUtil);
        }
        setInputParameters(axisCall,wsDesc,swsInputParams,swsRPCUtil);
    }
    private void setOutputParameter(Call axisCall, WebServiceDescriptor wsDesc, SimpleWebServiceUtil rpcUtil)
            throws JAXRPCException, IllegalArgumentException {
        // An empty prefix is passed to getSimpleSchemaType. A null result means the output is not
        // a simple type, so the QName is built from the descriptor's XList target namespace and
        // complex type name.
        ParameterDescriptor oDesc = wsDesc.getOutputParams()[0];            
        QName responseQName = rpcUtil.getSimpleSchemaType(oDesc.getType(), "");
        
        if (responseQName != null) {
            axisCall.setReturnType(responseQName);
        } 
        else {
            XList xList = (XList) oDesc.getValue();
            String nameSpace = xList.getTargetNameSpace();
            responseQName = new QName(nameSpace, xList.getComplexTypeName());
            
            axisCall.setReturnType(responseQName);
        }	
        
        // Document-style bindings additionally request the response as a SOAPElement, which
        // getSWSPFromResponse then walks by element name.
        if ("document".equals(wsDesc.getSOAPBindingStyle())) {
            doExtendedConfiguration(axisCall,wsDesc,responseQName);
        }
    }
    
    /**
     * Parameters are added in array order, which must match the order of the argument array
     * getValues produces.
     */
    private void setInputParameters(Call axisCall, WebServiceDescriptor wsDesc,SimpleWebServiceParameter[] swsInputParams, SimpleWebServiceUtil rpcUtil)
            throws JAXRPCException, IllegalArgumentException {        
        
        for (int i = 0; i < swsInputParams.length; i++) {
            SimpleWebServiceParameter param = swsInputParams[i];
            QName qName = rpcUtil.getSimpleSchemaType(param.getType(), "");
            //if the name is not null or an empty string use that as the param name
            //else use the name of the param type.
            String paramName = param.getName();
                    // A null or blank name falls back to the type's class name, so an unnamed
                    // String parameter is called "java.lang.String".
                    if ( paramName == null || paramName.trim().equals("")) {
                        paramName = param.getType().getName();
                    }
                    if (qName != null) {
                
                axisCall.addParameter(paramName, qName, ParameterMode.IN);
            } 
            else {
                // Non-simple parameters must carry an XList value, whose namespace and complex
                // type name give the parameter's QName.
                XList xList = (XList) param.getValue();
                String nameSpace = xList.getTargetNameSpace();
                axisCall.addParameter(paramName, new QName(nameSpace, xList.getComplexTypeName()), ParameterMode.IN);
            }
        }
    }
    
    private void doExtendedConfiguration(Call axisCall, WebServiceDescriptor wsDesc, QName responseQName){
        
        // The guard repeats the caller's document-style check, so the method does nothing for RPC
        // bindings or a null type.
        if( responseQName == null || !"document".equals(wsDesc.getSOAPBindingStyle())){
            return;
        }
        
        axisCall.setReturnType( responseQName,
                 SOAPElement.class);
    }
}
