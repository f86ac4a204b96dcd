/*
 * Reads a WSDL document from a URL and turns one named operation in it into a
 * WebServiceDescriptor, caching each result under the URL plus method name in a time-bound map
 * held by a single shared factory. getWebServiceDescriptor checks its inputs, may reset the cache
 * time-out, and on a cache miss builds the descriptor while holding the factory lock. The builder
 * walks the parsed definition in a fixed order: service, then portType operation, input and output
 * messages, binding, binding operation and port. createParameterDescriptor maps each message part
 * to a simple Java class or, recursively, to an XList tree built from the schema types. Failures
 * reach the caller as WebServiceDescriptorException with a code such as INVALID_WSDL or
 * OTHER_ERROR.
 */
package com.sun.portal.providers.simplewebservice;

import com.sun.portal.providers.simplewebservice.util.SimpleWebServiceUtilImpl;
import com.sun.portal.providers.simplewebservice.util.TimeBoundHashMap;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.portal.providers.simplewebservice.wsdl.BindingDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.BindingOperationDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.BindingOperationInputDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.BindingOperationOutputDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.DefinitionDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.MessageDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.OperationDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.PartDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.PortDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.PortTypeDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.ServiceDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.TypeDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.TypeElementDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.impl.WSDLException;
import com.sun.portal.providers.simplewebservice.wsdl.impl.WSDLReader;
import com.sun.xml.rpc.processor.model.Model;
import com.sun.xml.rpc.processor.model.Operation;
import com.sun.xml.rpc.processor.model.Parameter;
import com.sun.xml.rpc.processor.model.Port;
import com.sun.xml.rpc.processor.model.Request;
import com.sun.xml.rpc.processor.model.Response;
import com.sun.xml.rpc.processor.model.Service;
import com.sun.xml.rpc.wsdl.document.soap.SOAPStyle;
import com.sun.xml.rpc.wsdl.document.soap.SOAPUse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class takes the WSDL URL and creates a WebService Descriptor it
 * uses a cache for fetching the web Service descriptors for WSDL URLs
 * since the creating of the web service descriptor may be costly
 */



public class WebServiceDescriptorFactory {
  /**
   * Initial time-out given to the cache when it is built; getWebServiceDescriptor replaces it
   * whenever a caller passes a different value other than -1.
   */
  private static final int CACHE_TIME_OUT = 600;

  // Hashmap keyed with wsdlUrl and method name
  // since the creating of the web service descriptor may take some time
  // we put in a HashMap and time out after the configured time out

  private static TimeBoundHashMap descriptorCache = null;
  /**
   * Created eagerly during class initialisation, so the private constructor runs once and every
   * caller of getFactory shares this instance and its lock.
   */
  private static WebServiceDescriptorFactory factory =
      new WebServiceDescriptorFactory();

  /**
   * Builds the shared static cache if it does not exist yet; the constructor is private, so the
   * static field initialiser above is its one caller.
   */
  private WebServiceDescriptorFactory() {
    synchronized (this) {
      if (descriptorCache == null) {
        descriptorCache = new TimeBoundHashMap(CACHE_TIME_OUT);
      }
    }
  }

  //Method to get an instance of the Factory
  public static WebServiceDescriptorFactory getFactory() {
    // No lazy creation happens here, so the getter needs no locking.
    return factory;
  }

  /**
   * This method is called to create a webServiceDescriptor Object, it takes a
   * wsdlUrl reads the WSDL thru wsdl Reader and creates an internal
   * representation is a WebServiceDescriptor Object which is passed back to the
   * caller
   *
   * @param wsdlUrl  - wsdlUrl to read
   */
  public WebServiceDescriptor
  getWebServiceDescriptor(String wsdlUrl, String methodName, int cacheTimeOut) throws
      WebServiceDescriptorException {

    // Returns the cached descriptor for the URL and method pair, or builds and caches one; a
    // failed build throws and caches nothing, so the next call tries again.
    WebServiceDescriptor webServiceDescriptor = null;

    // Test sanity of inputs
    if (wsdlUrl == null || methodName == null) {
      // Only null is rejected here; an empty URL or method name passes through and fails later
      // while the WSDL is read or searched.
      throw new WebServiceDescriptorException("INVALID_WSDL",
                                              "Both wsdl url and methodname should be non-empty");

    }
    // -1 means keep the current time-out. Any other value that differs changes the time-out of the
    // one shared cache for every caller, e.g. passing 300 while it is 600 sets it to 300.
    if ( (cacheTimeOut != -1) && (cacheTimeOut != descriptorCache.getTimeOut())) {
      synchronized (this) {
        descriptorCache.setTimeOut(cacheTimeOut);
      }
    }

    webServiceDescriptor = (WebServiceDescriptor) descriptorCache.
        get(wsdlUrl + methodName);
    if (webServiceDescriptor == null) {
      // Second lookup under the lock: a thread that waited here sees the entry another thread put
      // while holding it, so a given key is built once even when several callers miss together.
      synchronized (this) {
        webServiceDescriptor = (WebServiceDescriptor) descriptorCache.get(
            wsdlUrl + methodName);
        if (webServiceDescriptor == null) {
          webServiceDescriptor = createWebServiceDescriptor(wsdlUrl, methodName);
          descriptorCache.put(wsdlUrl + methodName, webServiceDescriptor);
        }
      }
    }

    return webServiceDescriptor;
  }

  /**
   * Builds a descriptor from scratch with no cache access; each lookup below either finds its
   * element or throws INVALID_WSDL with a message naming the missing piece.
   */
  private WebServiceDescriptor createWebServiceDescriptor(String wsdlUrl,
      String methodName) throws WebServiceDescriptorException {
    WebServiceDescriptor webServiceDescriptor = null;

    // Becomes true only when the output message exists but has no parts.
    boolean oneWay = false;

    try {
      // Parse problems surface as WSDLException and are turned into INVALID_WSDL by the catch
      // clause near the end.
      DefinitionDescriptor definitionDescriptor = WSDLReader.getWSDLReader().
          getWSDLDefinitionDescriptor(wsdlUrl);

      //Get the Service Definition
      Map serviceDescriptors = definitionDescriptor.getServiceDescriptors();
      if (serviceDescriptors == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
                                                "Service definition not found in WSDL");

      }

      String serviceName = null;
      ServiceDescriptor serviceDescriptor = null;
      // The first non-null service in the map's iteration order is used; when the WSDL declares
      // several services, which one that is depends on the map.
      Iterator serviceDescriptorValues = serviceDescriptors.values().iterator();
      while (serviceDescriptorValues.hasNext()) {
        serviceDescriptor = (ServiceDescriptor) serviceDescriptorValues.next();
        if (serviceDescriptor != null) {
          break;
        }
      }
      if (serviceDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
                                                "Service definition not found in WSDL");

      }
      serviceName = serviceDescriptor.getName();

      //Get the Operation Definition
      Iterator portTypeDescriptorValues = definitionDescriptor.
          getPortTypeDescriptors().values().iterator();

      PortTypeDescriptor portTypeDescriptor = null;
      OperationDescriptor operationDescriptor = null;
      // Stops at the first portType that declares an operation called methodName;
      // portTypeDescriptor keeps that match after the loop and is later used to find the binding.
      while (portTypeDescriptorValues.hasNext()) {
        portTypeDescriptor = (PortTypeDescriptor)portTypeDescriptorValues.next();
        operationDescriptor = portTypeDescriptor.getOperationDescriptor(
            methodName, null, null);
        if (operationDescriptor != null) {
          break;
        }
      }

      if (operationDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "method:" + methodName +
            " not found in WSDL <portType> <operation>");
      }

      //Get the Operation Definition Method Name
      String methodInputMessageName =
      removeNS(operationDescriptor.getInputMessageDescriptorName());
      // Message names come back qualified, e.g. "tns:GetQuoteRequest"; removeNS strips them to
      // "GetQuoteRequest" so they match the keys of the definition's message map.
      String methodOutputMessageName =
      removeNS(operationDescriptor.getOutputMessageDescriptorName());
      if (methodInputMessageName == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "no input <message> found in WSDL <portType> <operation> name:" +
            operationDescriptor.getName());
      }
      if (methodOutputMessageName == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "no output <message> found in WSDL <portType> <operation> name:" +
            operationDescriptor.getName());
      }

      //Get the input parameters
      MessageDescriptor methodInputMessageDescriptor = definitionDescriptor.
          getMessageDescriptor(methodInputMessageName);
      if (methodInputMessageDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "no input <message> name:" + methodInputMessageName +
            " found in WSDL <definitions> ");

      }
      Map inputPartDescriptorMap = methodInputMessageDescriptor.getPartDescriptors();

      // For a message, orderedPart holds order of parts required in SOAP Body, which is same as order of parameters required by method
      List orderedPartList = methodInputMessageDescriptor.getOrderedPartDescriptors();
      // The ordered list gives the part names in SOAP body order, and the map turns each name into
      // its descriptor, so inputParams ends up in method-parameter order.
      Iterator orderedPartListValues = orderedPartList.iterator();
      PartDescriptor inputPartDescriptor = null;
      List inputParamList = new ArrayList();
      while (orderedPartListValues.hasNext()) {
        Object currPartName = orderedPartListValues.next();

        inputPartDescriptor = (PartDescriptor)inputPartDescriptorMap.get(
            currPartName);
        ParameterDescriptor paramDescriptor =
        createParameterDescriptor(definitionDescriptor,
                                  inputPartDescriptor.getName(),
                                  inputPartDescriptor.getType());
        // A null result means the part's type is neither a simple type nor a type found in the
        // definition, directly or through any nested element.
        if (paramDescriptor == null) {
          throw new WebServiceDescriptorException("INVALID_WSDL",
              "Failed to determine type of Param " +
              inputPartDescriptor.getName());
        }
        inputParamList.add(paramDescriptor);
      }

      // Passing a correctly sized typed array makes toArray fill and return it, so the cast to
      // ParameterDescriptor[] holds.
      ParameterDescriptor[] inputParams = (ParameterDescriptor[])
          inputParamList.
          toArray(new ParameterDescriptor[inputParamList.size()]);

      //Get the output parameters
      MessageDescriptor methodOutputMessageDescriptor = definitionDescriptor.
          getMessageDescriptor(methodOutputMessageName);
      if (methodOutputMessageDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "no output <message> name:" + methodOutputMessageName +
            " found in WSDL <definitions> ");

      }
      // Output parts are taken from the map's values rather than an ordered list, so their order
      // follows the map's iteration order.
      Iterator outputPartDescriptorValues = methodOutputMessageDescriptor.
          getPartDescriptors().values().iterator();
      PartDescriptor outputPartDescriptor = null;
      List outputParamList = new ArrayList();
      while (outputPartDescriptorValues.hasNext()) {
        outputPartDescriptor = (PartDescriptor) outputPartDescriptorValues.next();
        ParameterDescriptor paramDescriptor =
        createParameterDescriptor(definitionDescriptor,
                                  outputPartDescriptor.getName(),
                                  outputPartDescriptor.getType());
        if (paramDescriptor == null) {
          throw new WebServiceDescriptorException("INVALID_WSDL",
                                                  "Failed to determine type of outputParam ");

        }
        outputParamList.add(paramDescriptor);
      }
       // The output message itself must still exist (checked above); only an empty part list marks
       // the operation as one-way.
       if (0 == outputParamList.size()) {
         oneWay = true;
       }

      ParameterDescriptor[] outputParams = (ParameterDescriptor[])
          outputParamList.
          toArray(new ParameterDescriptor[outputParamList.size()]);

      //Get the binding for the port type
      BindingDescriptor bDescriptor = (BindingDescriptor) definitionDescriptor.
          getBindingDescriptors().values().iterator().next();
      // Scans bindings for the one whose stripped portType name equals the portType found earlier;
      // the loop leaves bDescriptor at the match or at null. The prefetch above calls next() on
      // the values, so a WSDL with no bindings throws there and is reported as OTHER_ERROR.
      Iterator bindingDescriptorValues = definitionDescriptor.
          getBindingDescriptors().values().iterator();
      while (bindingDescriptorValues.hasNext()) {
        bDescriptor = (BindingDescriptor) bindingDescriptorValues.next();
        if (portTypeDescriptor.getName().equals(
            removeNS(bDescriptor.getPortTypeDescriptorName())))
          break;
        bDescriptor = null;
      }
      if (bDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "No binding found corresponding to" +
            "portType Name " + portTypeDescriptor.getName());
      }
      //Get the binding Style
      String soapBindingStyle = bDescriptor.getSOAPBindingStyle();

      //Get Soap Transport
      String soapTransport = bDescriptor.getSOAPBindingTransport();

      // The applicibility for approach  must take into consideration overloaded methods
      // get the Binding Operation
      BindingOperationDescriptor bindingOperationDescriptor = null;
      // The binding operation is matched by exact name equality with methodName, and the first
      // match wins.
      Iterator bindingOptions = bDescriptor.getBindingOperationDescriptors().
          iterator();
      while ( (bindingOptions != null && bindingOptions.hasNext())) {
        bindingOperationDescriptor = (BindingOperationDescriptor)
            bindingOptions.next();
        if (bindingOperationDescriptor != null
            && bindingOperationDescriptor.getName().equals(methodName))
          break;
        bindingOperationDescriptor = null;
      }
      // Without a matching binding operation there is no SOAPAction or body encoding to copy, so
      // the build stops here.
      if (bindingOperationDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "Binding Operation missing, name: " + methodName);
      }
      //Now get The SOAPAction
      String soapActionUri = bindingOperationDescriptor.getSOAPAction();

      //This section gets the inputBody encoding details and set in webservicedescriptor
      BindingOperationInputDescriptor bindingOperationInDescriptor =
          bindingOperationDescriptor.getBindingOperationInputDescriptor();
      BindingOperationOutputDescriptor bindingOperationOutDescriptor =
          bindingOperationDescriptor.getBindingOperationOutputDescriptor();

      // Namespace, use and encodingStyle of the input and output bodies are copied as the binding
      // gives them, with no checks, so any of them may be null in the descriptor.
      String xMLnamespace = bindingOperationInDescriptor.getNamespace();
      String encodingStyle = bindingOperationInDescriptor.getUse();
      String eStyleUri = bindingOperationInDescriptor.getEncodingStyle();
      String xMLoutputNamespace = bindingOperationOutDescriptor.getNamespace();
      String encodingOutputStyle = bindingOperationOutDescriptor.getUse();
      String eOutputStyleUri = bindingOperationOutDescriptor.getEncodingStyle();

      //Service Related pieces of information as in the Service Descriptor of the wsdl
      //Get Port adress location, Port Name form port within the service

      ServiceDescriptor serviceDescriptor1 = (ServiceDescriptor)
          definitionDescriptor.getServiceDescriptors().values().iterator().
          next();
      // Ports come from the first service in a fresh iteration of the service map.
      Map portDescriptorMap = serviceDescriptor1.getPortDescriptors();

      String serviceDocumentation = serviceDescriptor1.getDocumentation();

      PortDescriptor portDescriptor = (PortDescriptor) portDescriptorMap.
          values().iterator().next();
      // Same scan pattern as for bindings: keep the port whose stripped binding name equals the
      // chosen binding's name, else end with null.
      Iterator portValues = portDescriptorMap.values().iterator();

      while (portValues.hasNext()) {
        portDescriptor = (PortDescriptor) portValues.next();
        if (bDescriptor.getName().equals(
            removeNS(portDescriptor.getBindingDescriptorName()))) {
          break;
        }
        portDescriptor = null;
      }
      if (portDescriptor == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "No Port Corresponding to Binding " + bDescriptor.getName() +
            "was found ");

      }
      // The port's SOAP address is the endpoint the call will be sent to, so a port without one is
      // rejected below.
      String servicePortUrl = portDescriptor.getSOAPAddressLocation();
      String servicePortName = portDescriptor.getName();

      //Verify Service Elements
      if (servicePortUrl == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "\"endPointURL\" attribute not specified in WSDL <service> <port> name:" +
            portDescriptor.getName());

      }
      // Every value gathered above is handed to the descriptor constructor in one call; the
      // one-way flag is set separately afterwards.
      webServiceDescriptor = new WebServiceDescriptor(
          wsdlUrl,
          serviceName,
          servicePortName,
          methodName,
          servicePortUrl,
          xMLnamespace,
          xMLoutputNamespace,
          encodingStyle,
          encodingOutputStyle,
          eStyleUri,
          eOutputStyleUri,
          inputParams,
          outputParams,
          soapBindingStyle,
          soapTransport,
          soapActionUri,
	  serviceDocumentation);

      webServiceDescriptor.setOneWayOperation(oneWay);
    }
    catch (WebServiceDescriptorException e) {
      // Rethrown unchanged so the specific code and message are kept; without this clause the
      // Throwable handler below would rewrap it as OTHER_ERROR.
      throw e;
    }
    catch (WSDLException e) {
      throw new WebServiceDescriptorException("INVALID_WSDL", null, e);
    }
    catch (Throwable e) {
      // Any other failure, including runtime exceptions from an unexpected WSDL shape, becomes
      // OTHER_ERROR with the original as cause.
      throw new WebServiceDescriptorException("OTHER_ERROR", null, e);
    }

    return webServiceDescriptor;
  }

  /**
   * Resolves one named part or element type. A simple type gives a leaf descriptor with that Java
   * class; a type found in the definition gives an XList descriptor whose children are resolved
   * recursively. It returns null when any type in the tree cannot be resolved.
   */
  private ParameterDescriptor createParameterDescriptor(DefinitionDescriptor definitionDescriptor, String name, String type) {
    ParameterDescriptor paramDescriptor = null;
    Class simpleClassType;
    SimpleWebServiceUtilImpl util = new SimpleWebServiceUtilImpl();
    // Simple types are tested on the stripped name, e.g. "xsd:string" is looked up as "string".
    simpleClassType = util.getSimpleClassType(removeNS(type));
    if (simpleClassType != null) {
      paramDescriptor = new ParameterDescriptor(name, simpleClassType, null, null);
    }
    else {
      // Complex types are looked up first by the name as given and then by its stripped form, so
      // both "tns:Address" and "Address" can match a type stored as "Address".
      TypeDescriptor typeDescriptor = definitionDescriptor.getTypeDescriptor(type);
      if (typeDescriptor == null) {
        typeDescriptor = definitionDescriptor.getTypeDescriptor(removeNS(type));
      }
      if (typeDescriptor != null) {
	// The XList records the type's name and its schema target namespace and collects the child
	// descriptors added below.
	XList xList = new XList( typeDescriptor.getName(),  typeDescriptor.getSchemaTargetNamespace());

        paramDescriptor = new ParameterDescriptor(name, XList.class, xList, null);
        TypeElementDescriptor typeElementDescriptor;
        ParameterDescriptor childDescriptor;
        List typeElementList = null;
        Iterator typeElementValues = null;
        // Array types get exactly one child, built from the first ordered type element: its name
        // and repeated flag, with the array's item type as its type.
        if (typeDescriptor.isArrayType()) {
          paramDescriptor.setArrayType(typeDescriptor.isArrayType());
          String arrayTypeName = removeNS(typeDescriptor.getArrayTypeName());
          paramDescriptor.setArrayTypeName(arrayTypeName);
          // An item type that is not simple is resolved through the recursive call; a simple item
          // type becomes a leaf child directly in the else branch.
          if (util.getSimpleClassType(arrayTypeName) == null) {
            typeElementList = typeDescriptor.getOrderedTypeElementDescriptors();
            typeElementValues = typeElementList.iterator();
            typeElementDescriptor = typeDescriptor.getTypeElementDescriptor((String) typeElementValues.next());
            childDescriptor = createParameterDescriptor(definitionDescriptor, typeElementDescriptor.getName(), arrayTypeName);
            // A null from any level is passed straight up, so the caller ends up rejecting the
            // whole parameter.
            if (childDescriptor == null) {
              return null;
            }
            childDescriptor.setRepeated(typeElementDescriptor.isRepeated());
            xList.add(childDescriptor);
          }
          else {
            typeElementList = typeDescriptor.getOrderedTypeElementDescriptors();
            typeElementValues = typeElementList.iterator();
            typeElementDescriptor = typeDescriptor.getTypeElementDescriptor((String) typeElementValues.next());
            childDescriptor = new ParameterDescriptor(typeElementDescriptor.getName(), util.getSimpleClassType(arrayTypeName), null, null);
            childDescriptor.setRepeated(typeElementDescriptor.isRepeated());
            xList.add(childDescriptor);
          }

        }
        else {
          // Get Order in which the elements appear
          typeElementList = typeDescriptor.getOrderedTypeElementDescriptors();
          // Non-array types become one child per element, added to the XList in schema order so
          // they keep the order the type declares.
          typeElementValues = typeElementList.iterator();
          while (typeElementValues.hasNext()) {
            typeElementDescriptor = typeDescriptor.getTypeElementDescriptor(
                (String) typeElementValues.next());
            // Each element is tried as a simple type first; only when that fails is the method
            // called recursively on the element's own type.
            simpleClassType = util.getSimpleClassType(removeNS(typeElementDescriptor.getType()));
            if (simpleClassType != null) {
              childDescriptor = new ParameterDescriptor(typeElementDescriptor.getName(), simpleClassType, null, paramDescriptor);
            }
            else
              childDescriptor = createParameterDescriptor(definitionDescriptor, typeElementDescriptor.getName(), typeElementDescriptor.getType());
            // One unresolved element makes the whole parent parameter unresolved.
            if (childDescriptor == null) {
              return null;
            }
	    // The repeated flag is copied from the element so a consumer of the XList can tell single
	    // children from repeated ones.
	    childDescriptor.setRepeated(typeElementDescriptor.isRepeated());
            xList.add(childDescriptor);
          }
        }
      }
    }
    return paramDescriptor;
  }


  /**
   * Keeps the text after the last colon: "xsd:int" gives "int", "a:b:c" gives "c", and a name with
   * no colon is returned unchanged because lastIndexOf gives -1 and substring starts at 0. Null
   * stays null.
   */
  private String removeNS(String string) {
    if (string != null) {
      return string.substring(string.lastIndexOf(':') + 1);
    }
    return null;
  }

  private void verifyValidBindingParams(String operationName, String urn, String use, String encodingStyleUri) throws WebServiceDescriptorException {
    //Verify binding Elements
    if (urn == null) {
      throw new WebServiceDescriptorException("INVALID_WSDL",
          "urn \"namespace\" attribute not specified " +
          "in WSDL <binding> <operation> <" + operationName + ">");

    }
    if (use == null) {
      throw new WebServiceDescriptorException("INVALID_WSDL",
          "encoding sytle \"use\" attribute not specified " +
          "in WSDL <binding> <operation> <" + operationName + ">");

    }
    if (encodingStyleUri == null) {
      throw new WebServiceDescriptorException("INVALID_WSDL",
          "\"encodingStyleURI\" attribute not specified " +
          "in WSDL <binding> <operation> <" + operationName + ">");

    }
  }

  /**
   * Command-line use: args[0] is the WSDL URL, args[1] the method name and args[2] the cache
   * time-out, where -1 keeps the current one. The resulting descriptor is printed, and any
   * failure, including missing arguments or a non-numeric time-out, is printed as a stack trace.
   */
  public static void main(String args[]){
    try{
    WebServiceDescriptorFactory factory = WebServiceDescriptorFactory.getFactory();
    Integer cacheTime = new Integer(args[2]);
    WebServiceDescriptor wsd = factory.getWebServiceDescriptor(args[0], args[1], cacheTime.intValue());
    System.out.println(wsd);
    }catch(Exception e){
	e.printStackTrace();
    }
  }

  private WebServiceDescriptor createWebServiceDescriptorFromModel(String wsdlUrl, String methodName) throws WebServiceDescriptorException
  {

    WebServiceDescriptor webServiceDescriptor = null;

    String urn = null;
    String encodingStyleUri = null;
    List inputParamList;
    List outputParamList;
    String inputEncodingStyle;
    String outputEncodingStyle;
    String inputNameSpace;
    String outputNameSpace;
    try {
      // Works from the WSDL reader's processor Model for the URL instead of the descriptor tree
      // used by createWebServiceDescriptor.
      Model model = WSDLReader.getWSDLReader().getWSDLModel(wsdlUrl);

      //Get the Service Definition
      //Just choose the first service for now

      Iterator serviceDescriptors = model.getServices();

      String serviceName = null;
      Service service = null;
      // As in the other builder, the first non-null service returned by the iterator is used.
      while (serviceDescriptors.hasNext()) {
        service = (Service) serviceDescriptors.next();
        if (service != null) {
          break;
        }
      }
      if (service == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
                                                "Service definition not found in WSDL");

      }
      // Service names in the model are qualified names; only the local part is kept.
      serviceName = service.getName().getLocalPart();

      //Get the Operation Definition
      Iterator ports = service.getPorts();

      Port port = null;
      Operation operation = null;
      while (ports.hasNext()) {
        port = (Port) ports.next();
        Iterator operations = port.getOperations();
        while (operations.hasNext()) {
          operation = (Operation) operations.next();
          if (operation.getName().getLocalPart() == methodName) {
            break;
          }
          operation = null;
        }
        if (operation != null) {
          break;
        }
        port = null;
      }

      if (port == null || operation == null) {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "method:" + methodName +
            " not found in WSDL <portType> <operation>");

      }

      // The port's address is read as the endpoint before the style and encoding are examined.
      String endPointURL = port.getAddress();

      String soapBindingStyle = "";
      if (operation.getSOAPAction().equals(SOAPStyle.RPC)) {
        soapBindingStyle = "rpc";
      }
      if (operation.getStyle().equals(SOAPStyle.DOCUMENT)) {
        soapBindingStyle = "document";
      }
      if (soapBindingStyle == "") {
        throw new WebServiceDescriptorException("INVALID_WSDL",
            "Invalid SOAPStyle " + operation.getStyle().toString() + "Found in the WSDL");
      }
      String soapActionUri = operation.getSOAPAction();

      String encodingStyle = "";
      if (operation.getUse().equals(SOAPUse.ENCODED)) {
        encodingStyle = "encoded";
      }
      if (operation.getUse().equals(SOAPUse.LITERAL)) {
        encodingStyle = "literal";
      }
      if (encodingStyle == "") {
        throw new WebServiceDescriptorException("INVALID_WSDL",
                                                "Invalid Encoding " +
            operation.getUse().toString() +
            "Found in the WSDL");
      }

      inputEncodingStyle = "";
      outputEncodingStyle = "";
      inputNameSpace = "";
      outputNameSpace = "";
      if (encodingStyle == "encoded") {
        inputEncodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        outputEncodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        inputNameSpace = "encoded";
        outputNameSpace = "encoded";
      }
      if (encodingStyle == "literal") {
        inputEncodingStyle = "";
        outputEncodingStyle = "";
        inputNameSpace = "";
        outputNameSpace = "";
      }

      String soapTransport = "http://schemas.xmlsoap.org/soap/http/";

      Request request = operation.getRequest();
      Response response = operation.getResponse();
      inputParamList = new ArrayList();
      outputParamList = new ArrayList();

      String serviceXMLnamespace = "";
      String serviceEncodingStyleUri = "";

      // Operations that lack either a request or a response are refused with the UNSUPPORTED_WSDL
      // code rather than INVALID_WSDL.
      if (request == null || response == null) {
        throw new WebServiceDescriptorException("UNSUPPORTED_WSDL",
            "One Way operations are currently not supported");
      }
      Iterator parameters = request.getParameters();
      Parameter param = null;
      while (parameters.hasNext()) {
        param = (Parameter) parameters.next();

        serviceXMLnamespace = param.getBlock().getName().getNamespaceURI();
      }
    }
    catch (WebServiceDescriptorException e) {
      // Catch order mirrors createWebServiceDescriptor: own exceptions pass through, WSDLException
      // becomes INVALID_WSDL, and anything else becomes OTHER_ERROR.
      throw e;
    }
    catch (WSDLException e) {
      throw new WebServiceDescriptorException("INVALID_WSDL", null, e);
    }
    catch (Throwable e) {
      throw new WebServiceDescriptorException("OTHER_ERROR", null, e);
    }

    return webServiceDescriptor;
  }


}
