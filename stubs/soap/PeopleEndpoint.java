/*
 * Stand-in for an rpc/encoded SOAP endpoint, not part of the product: a small HTTP server on this
 * machine (SAAJ for the messages). GET ?wsdl gives its WSDL; its one operation, nextBirthday,
 * takes a Person struct (name, age, address with city) and answers with the person a year older,
 * the name in capitals, computed from the request it reads.
 *
 *   PeopleEndpoint [port]      serves http://127.0.0.1:PORT/people
 */
package soap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests to /people are dispatched by method: GET returns the WSDL text, whose address comes
 * from getURL and so names the port actually bound (main passes 0 for an ephemeral one when no
 * port is given). Any other method is parsed as a SOAP message using the request's Content-Type.
 * The first child element of the operation element is read as the person, and each member is found
 * by local name through resolve, which follows an href of the form #id to the element in the
 * message carrying that id. The reply puts xsi:type on each returned element and the SOAP encoding
 * style on the response element; on any exception the stack trace is printed and the exchange is
 * closed.
 */
public class PeopleEndpoint implements HttpHandler {

    static final String NS = "urn:people";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final HttpServer server;

    public PeopleEndpoint(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/people", this);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/people";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new PeopleEndpoint(args.length > 0 ? Integer.parseInt(args[0]) : 0).getURL() + "?wsdl");
    }

    public void handle(HttpExchange exchange) {
        try {
            byte[] reply;
            String type = "text/xml; charset=utf-8";
            if (exchange.getRequestMethod().equals("GET")) {
                reply = wsdl().getBytes("UTF-8");
            } else {
                MimeHeaders headers = new MimeHeaders();
                headers.addHeader("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                SOAPMessage request = MessageFactory.newInstance().createMessage(headers, exchange.getRequestBody());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                answer(request).writeTo(out);
                reply = out.toByteArray();
            }
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private SOAPMessage answer(SOAPMessage request) throws Exception {
        Element operation = firstElement(request.getSOAPBody());
        Element person = resolve(firstElement(operation), request);
        String name = text(person, "name", request);
        int age = Integer.parseInt(text(person, "age", request));
        String city = text(resolve(child(person, "address"), request), "city", request);

        SOAPMessage reply = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = reply.getSOAPPart().getEnvelope();
        envelope.addNamespaceDeclaration("xsi", XSI);
        envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.addNamespaceDeclaration("ns", NS);
        SOAPElement response = envelope.getBody().addChildElement("nextBirthdayResponse", "ns", NS);
        response.setEncodingStyle(ENC);
        SOAPElement result = response.addChildElement("return");
        result.addAttribute(envelope.createName("type", "xsi", XSI), "ns:Person");
        typed(result.addChildElement("name"), "xsd:string", name.toUpperCase(), envelope);
        typed(result.addChildElement("age"), "xsd:int", "" + (age + 1), envelope);
        SOAPElement address = result.addChildElement("address");
        address.addAttribute(envelope.createName("type", "xsi", XSI), "ns:Address");
        typed(address.addChildElement("city"), "xsd:string", city, envelope);
        reply.saveChanges();
        return reply;
    }

    private static void typed(SOAPElement e, String type, String value, SOAPEnvelope envelope) throws Exception {
        e.addAttribute(envelope.createName("type", "xsi", XSI), type);
        e.addTextNode(value);
    }

    /** The element that a multi-reference (href="#id") stands for, or e itself. */
    private static Element resolve(Element e, SOAPMessage message) throws Exception {
        if (e == null || !e.hasAttribute("href"))
            return e;
        String id = e.getAttribute("href").substring(1);
        NodeList all = message.getSOAPPart().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element candidate = (Element) all.item(i);
            if (id.equals(candidate.getAttribute("id")))
                return candidate;
        }
        throw new Exception("no element with id " + id);
    }

    private static String text(Element struct, String member, SOAPMessage message) throws Exception {
        Element e = resolve(child(struct, member), message);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static Element child(Element parent, String localName) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    private static Element firstElement(org.w3c.dom.Node parent) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    private String wsdl() {
        return "<?xml version=\"1.0\"?>\n"
            + "<definitions name=\"People\" targetNamespace=\"" + NS + "\" xmlns:tns=\"" + NS + "\"\n"
            + "    xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"\n"
            + "    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "  <types><xsd:schema targetNamespace=\"" + NS + "\">\n"
            + "    <xsd:complexType name=\"Address\"><xsd:sequence><xsd:element name=\"city\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>\n"
            + "    <xsd:complexType name=\"Person\"><xsd:sequence><xsd:element name=\"name\" type=\"xsd:string\"/>\n"
            + "      <xsd:element name=\"age\" type=\"xsd:int\"/><xsd:element name=\"address\" type=\"tns:Address\"/></xsd:sequence></xsd:complexType>\n"
            + "  </xsd:schema></types>\n"
            + "  <message name=\"NextBirthdayRequest\"><part name=\"person\" type=\"tns:Person\"/></message>\n"
            + "  <message name=\"NextBirthdayResponse\"><part name=\"return\" type=\"tns:Person\"/></message>\n"
            + "  <portType name=\"PeoplePortType\"><operation name=\"nextBirthday\">\n"
            + "    <input message=\"tns:NextBirthdayRequest\"/><output message=\"tns:NextBirthdayResponse\"/></operation></portType>\n"
            + "  <binding name=\"PeopleBinding\" type=\"tns:PeoplePortType\">\n"
            + "    <soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"
            + "    <operation name=\"nextBirthday\"><soap:operation soapAction=\"urn:people#nextBirthday\"/>\n"
            + "      <input><soap:body use=\"encoded\" namespace=\"" + NS + "\" encodingStyle=\"" + ENC + "\"/></input>\n"
            + "      <output><soap:body use=\"encoded\" namespace=\"" + NS + "\" encodingStyle=\"" + ENC + "\"/></output>\n"
            + "    </operation></binding>\n"
            + "  <service name=\"PeopleService\"><documentation>People and their birthdays</documentation>\n"
            + "    <port name=\"PeoplePort\" binding=\"tns:PeopleBinding\"><soap:address location=\"" + getURL() + "\"/></port>\n"
            + "  </service>\n"
            + "</definitions>\n";
    }
}
