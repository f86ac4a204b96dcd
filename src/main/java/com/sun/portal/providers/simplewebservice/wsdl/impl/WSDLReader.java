/*
 * Turns the WSDL document at a URL into descriptor objects, and can also give the same URL to the
 * JAX-RPC modeler. getWSDLDefinitionDescriptor parses the document, then reads it in a fixed
 * order: schemas first, so that elementTypes knows each global element's type before message parts
 * that name an element are resolved; then messages, port types, SOAP bindings and services.
 * readSchema, readComplexType and addElements recurse through imported schemas and nested or
 * anonymous complex types, all writing into one DefinitionDescriptor. The child, next and attr
 * helpers walk the DOM by namespace and local name and return null for anything missing, so
 * lookups can be chained without checks. The reader keeps no state between calls.
 */
package com.sun.portal.providers.simplewebservice.wsdl.impl;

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
import com.sun.xml.rpc.processor.config.Configuration;
import com.sun.xml.rpc.processor.config.WSDLModelInfo;
import com.sun.xml.rpc.processor.model.Model;
import com.sun.xml.rpc.processor.util.ClientProcessorEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a WSDL document at a URL into descriptors: its services and their SOAP ports, port types,
 * messages, SOAP bindings and the complex types of its schemas. Names that refer to another part
 * of the document are given by their local names, and every name and style is interned, so that
 * callers can compare them with ==.
 */
public class WSDLReader {

    /**
     * child matches these namespaces exactly: WSDL elements, the SOAP binding extensions and XML
     * Schema. Elements in any other namespace are passed over.
     */
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * This one instance serves every caller; it has no fields, so concurrent calls share only
     * these constants.
     */
    private static final WSDLReader reader = new WSDLReader();

    private WSDLReader() {
    }

    public static WSDLReader getWSDLReader() {
        return reader;
    }

    public DefinitionDescriptor getWSDLDefinitionDescriptor(String url) throws WSDLException {
        Element definitions = parse(url).getDocumentElement();
        if (!WSDL.equals(definitions.getNamespaceURI()) || !"definitions".equals(definitions.getLocalName()))
            throw new WSDLException("not a WSDL document: " + url, null);
        DefinitionDescriptor definition = new DefinitionDescriptor();
        // Maps a global element name to its type attribute as written, or to the element's own
        // name when the element declares an anonymous complex type.
        Map elementTypes = new HashMap();
        // Every types section, and every schema in it, is read before the messages, because
        // element parts are resolved through elementTypes.
        for (Element types = child(definitions, WSDL, "types", null); types != null; types = next(types, WSDL, "types")) {
            // Each top-level schema gets a fresh set of read imports, so a schema imported by two
            // top-level schemas is read once for each of them.
            for (Element schema = child(types, XSD, "schema", null); schema != null; schema = next(schema, XSD, "schema"))
                readSchema(schema, url, definition, elementTypes, new HashSet());
        }
        for (Element m = child(definitions, WSDL, "message", null); m != null; m = next(m, WSDL, "message")) {
            MessageDescriptor message = new MessageDescriptor(attr(m, "name"));
            for (Element p = child(m, WSDL, "part", null); p != null; p = next(p, WSDL, "part")) {
                String type = attr(p, "type");
                // A part names either a type or an element. For element="tns:GetQuote" the lookup
                // key is GetQuote, and the result is that element's recorded type, or GetQuote
                // itself when no schema declared it.
                if (type == null && attr(p, "element") != null) {
                    String element = localName(attr(p, "element"));
                    type = elementTypes.containsKey(element) ? (String) elementTypes.get(element) : element;
                }
                message.getPartDescriptors().put(attr(p, "name"), new PartDescriptor(attr(p, "name"), type));
            }
            definition.getMessageDescriptors().put(message.getName(), message);
        }
        for (Element pt = child(definitions, WSDL, "portType", null); pt != null; pt = next(pt, WSDL, "portType")) {
            List operations = new ArrayList();
            for (Element o = child(pt, WSDL, "operation", null); o != null; o = next(o, WSDL, "operation")) {
                // An operation without an input or output gets null names and messages for it,
                // since attr accepts a null element.
                Element in = child(o, WSDL, "input", null);
                Element out = child(o, WSDL, "output", null);
                operations.add(new OperationDescriptor(attr(o, "name"), attr(in, "name"), attr(in, "message"),
                    attr(out, "name"), attr(out, "message")));
            }
            definition.getPortTypeDescriptors().put(attr(pt, "name"), new PortTypeDescriptor(attr(pt, "name"), operations));
        }
        for (Element b = child(definitions, WSDL, "binding", null); b != null; b = next(b, WSDL, "binding")) {
            Element soapBinding = child(b, SOAP, "binding", null);
            // A binding without a soap:binding child gets no descriptor at all.
            if (soapBinding == null)
                continue;
            List operations = new ArrayList();
            for (Element o = child(b, WSDL, "operation", null); o != null; o = next(o, WSDL, "operation")) {
                // child accepts a null parent, so a missing input or output leaves the body null;
                // its use and namespace become null and its encodingStyle becomes "".
                Element in = child(child(o, WSDL, "input", null), SOAP, "body", null);
                Element out = child(child(o, WSDL, "output", null), SOAP, "body", null);
                // soapAction becomes "" when soap:operation or its attribute is missing.
                String soapAction = attr(child(o, SOAP, "operation", null), "soapAction");
                operations.add(new BindingOperationDescriptor(attr(o, "name"), soapAction == null ? "" : soapAction,
                    new BindingOperationInputDescriptor(attr(in, "use"), attr(in, "namespace"), encodingStyle(in)),
                    new BindingOperationOutputDescriptor(attr(out, "use"), attr(out, "namespace"), encodingStyle(out))));
            }
            // Without a style attribute the binding is read as document style, the SOAP binding
            // default.
            String style = attr(soapBinding, "style");
            // The port type is referred to by its local name, the same form used for the keys of
            // the port type map.
            definition.getBindingDescriptors().put(attr(b, "name"), new BindingDescriptor(attr(b, "name"),
                localName(attr(b, "type")), style == null ? "document" : style, attr(soapBinding, "transport"), operations));
        }
        for (Element s = child(definitions, WSDL, "service", null); s != null; s = next(s, WSDL, "service")) {
            // Documentation is trimmed and interned; a service without any gets null.
            Element doc = child(s, WSDL, "documentation", null);
            ServiceDescriptor service = new ServiceDescriptor(attr(s, "name"), doc == null ? null : doc.getTextContent().trim().intern());
            for (Element p = child(s, WSDL, "port", null); p != null; p = next(p, WSDL, "port")) {
                // Ports without soap:address are left out, and the service is stored even if none
                // remain.
                Element address = child(p, SOAP, "address", null);
                if (address != null)
                    service.getPortDescriptors().put(attr(p, "name"),
                        new PortDescriptor(attr(p, "name"), localName(attr(p, "binding")), attr(address, "location")));
            }
            definition.getServiceDescriptors().put(service.getName(), service);
        }
        return definition;
    }

    /**
     * Reads the schema's named complex types, and its elements: an element's type goes into
     * elementTypes, and a type declared inside an element becomes a type of the element's name.
     * An imported schema with a schemaLocation is read too, once.
     */
    private void readSchema(Element schema, String base, DefinitionDescriptor definition, Map elementTypes,
            Set read) throws WSDLException {
        // This is read per schema, so types of an imported schema get that schema's namespace, not
        // the importer's.
        String namespace = attr(schema, "targetNamespace");
        // A null local name visits every XSD child. Only imports, complex types and elements are
        // acted on; anything else, such as a simple type, is passed over.
        for (Element e = child(schema, XSD, null, null); e != null; e = next(e, XSD, null)) {
            // An import without a schemaLocation is not followed.
            if (e.getLocalName().equals("import") && attr(e, "schemaLocation") != null) {
                String location;
                try {
                    // The location is resolved against the document the import appears in, so
                    // relative locations in nested imports still resolve correctly.
                    location = new URL(new URL(base), attr(e, "schemaLocation")).toString();
                } catch (java.net.MalformedURLException ex) {
                    throw new WSDLException("bad schemaLocation " + attr(e, "schemaLocation"), ex);
                }
                // add returns false for a location already read, which stops repeat reads and
                // import cycles below one top-level schema.
                if (read.add(location))
                    readSchema(parse(location).getDocumentElement(), location, definition, elementTypes, read);
            } else if (e.getLocalName().equals("complexType")) {
                readComplexType(attr(e, "name"), e, namespace, definition);
            } else if (e.getLocalName().equals("element")) {
                // A global element with an anonymous complex type becomes a type named after the
                // element, and elementTypes maps the element to that name. Otherwise it maps to
                // the element's type attribute, which may be null.
                Element inner = child(e, XSD, "complexType", null);
                if (inner != null)
                    readComplexType(attr(e, "name"), inner, namespace, definition);
                elementTypes.put(attr(e, "name"), inner != null ? attr(e, "name") : attr(e, "type"));
            }
        }
    }

    private void readComplexType(String name, Element complexType, String namespace, DefinitionDescriptor definition) {
        Element content = child(complexType, XSD, "complexContent", null);
        Element restriction = content == null ? null : child(content, XSD, "restriction", null);
        String arrayType = null;
        // A SOAP-encoded array is a complexContent restriction of a base whose local name is
        // Array. Its item type comes from a wsdl:arrayType attribute on the restriction's
        // attribute children.
        if (restriction != null && "Array".equals(localName(attr(restriction, "base")))) {
            for (Element a = child(restriction, XSD, "attribute", null); a != null && arrayType == null; a = next(a, XSD, "attribute"))
                arrayType = a.getAttributeNS(WSDL, "arrayType");
            // The dimension suffix is cut at the first bracket, so xsd:string[] gives xsd:string
            // and xsd:int[][] gives xsd:int.
            if (arrayType != null && arrayType.indexOf('[') != -1)
                arrayType = arrayType.substring(0, arrayType.indexOf('['));
        }
        // An empty item type counts as no array.
        TypeDescriptor type = new TypeDescriptor(name, namespace == null ? null : namespace.intern(),
            arrayType == null || arrayType.length() == 0 ? null : arrayType.intern());
        // An array's elements are read from its restriction; any other type's elements are read
        // from the complexType itself.
        addElements(restriction != null ? restriction : complexType, type, namespace, definition);
        // An array that declares no elements gets one repeated element named item, of the item
        // type.
        if (type.isArrayType() && type.getOrderedTypeElementDescriptors().isEmpty())
            type.addTypeElementDescriptor(new TypeElementDescriptor("item", type.getArrayTypeName(), true));
        definition.getTypeDescriptors().put(name, type);
    }

    /** Adds the elements of the sequences, alls and choices below parent, in order. */
    private void addElements(Element parent, TypeDescriptor type, String namespace, DefinitionDescriptor definition) {
        for (Element e = child(parent, XSD, null, null); e != null; e = next(e, XSD, null)) {
            String kind = e.getLocalName();
            // Compositors are flattened by recursion, so nested sequences, alls and choices add
            // their elements in document order. Attributes and other children are passed over.
            if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice")) {
                addElements(e, type, namespace, definition);
            } else if (kind.equals("element")) {
                String elementType = attr(e, "type");
                Element inner = child(e, XSD, "complexType", null);
                // An element with an anonymous complex type becomes a type of the element's name,
                // and that name becomes the element's type.
                if (elementType == null && inner != null) {
                    readComplexType(attr(e, "name"), inner, namespace, definition);
                    elementType = attr(e, "name");
                }
                String max = attr(e, "maxOccurs");
                // A missing maxOccurs or "1" means single. "unbounded" or any number above 1 means
                // repeated; for example, maxOccurs="3" gives true.
                boolean repeated = max != null && (max.equals("unbounded") || Integer.parseInt(max) > 1);
                type.addTypeElementDescriptor(new TypeElementDescriptor(attr(e, "name"), elementType, repeated));
            }
        }
    }

    /**
     * JAX-RPC's own model of the WSDL, as its WSDL modeler builds it.
     */
    public Model getWSDLModel(String url) throws WSDLException {
        try {
            WSDLModelInfo modelInfo = new WSDLModelInfo();
            modelInfo.setLocation(url);
            modelInfo.setJavaPackageName("wsdl.model");
            // The environment's output goes to an in-memory stream, and the class path given is
            // this JVM's.
            Configuration configuration = new Configuration(
                new ClientProcessorEnvironment(new ByteArrayOutputStream(), System.getProperty("java.class.path"), null));
            configuration.setModelInfo(modelInfo);
            // The model info and the configuration refer to each other, and both links are set
            // before buildModel runs.
            modelInfo.setParent(configuration);
            return modelInfo.buildModel(new Properties());
        } catch (Exception e) {
            // Any exception from the modeler, checked or unchecked, is wrapped together with the
            // URL.
            throw new WSDLException("cannot model " + url, e);
        }
    }

    private static Document parse(String url) throws WSDLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required: without it getNamespaceURI and getLocalName return
            // null, and child would match nothing.
            factory.setNamespaceAware(true);
            // External entities and external DTDs are not loaded. A parser that does not recognise
            // one of these features fails here, and that failure also surfaces as a WSDLException.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream in = new URL(url).openStream();
            // The stream is closed whether parsing succeeds or throws.
            try {
                return factory.newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // The cause's text goes into the message as well as being chained.
            throw new WSDLException("cannot read the WSDL at " + url + ": " + e, e);
        }
    }

    /** The first child element at or after node's first child (or after node, with next). */
    private static Element child(Node parent, String namespace, String localName, Node after) {
        // A null parent gives null, which is what lets calls nest, as in child(child(o, ...),
        // ...).
        if (parent == null)
            return null;
        // Text, comments and elements of other namespaces are passed over. With after given, the
        // search starts at after's next sibling instead of the first child.
        for (Node n = after == null ? parent.getFirstChild() : after.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && namespace.equals(n.getNamespaceURI())
                    && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        }
        return null;
    }

    private static Element next(Element e, String namespace, String localName) {
        // next continues among e's siblings with the same filter, so a loop of child then next
        // visits every match in order.
        return child(e.getParentNode(), namespace, localName, e);
    }

    /** The attribute's interned value, or null when the element or the attribute is missing. */
    private static String attr(Element e, String name) {
        // Interning lets callers compare values with ==. hasAttribute tells a missing attribute,
        // which gives null, from an empty one, which gives "".
        return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name).intern();
    }

    /** A body's encodingStyle; "" (literal) when it names none, as JAX-RPC's type mappings take it. */
    private static String encodingStyle(Element body) {
        String style = attr(body, "encodingStyle");
        return style == null ? "" : style;
    }

    private static String localName(String qualified) {
        // The prefix up to the first colon is dropped, so tns:Quote gives Quote. A name without a
        // colon has indexOf -1 and is kept whole.
        return qualified == null ? null : qualified.substring(qualified.indexOf(':') + 1).intern();
    }
}
