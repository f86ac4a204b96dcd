/*
 * Tests the web service descriptor factory, the WSDL reader, the call invokers and the time-bound
 * cache against two local SOAP endpoints started once for the class: an RPC people service and a
 * document/literal quote service. descriptor reads a WSDL, picks one operation and caches it for
 * the given seconds. The invoker tests build parameter values from strings with
 * WebServiceExample.value, send them and compare the printed result. wsdlFile makes broken
 * variants by copying the people WSDL into a temporary file with one text replacement.
 */
package com.sun.portal.providers.simplewebservice;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceFactory;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.portal.providers.simplewebservice.rpc.DocumentLiteralCallInvoker;
import com.sun.portal.providers.simplewebservice.rpc.RPCCallFactoryImpl;
import com.sun.portal.providers.simplewebservice.util.SWSParameterUtil;
import com.sun.portal.providers.simplewebservice.util.TimeBoundHashMap;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.portal.providers.simplewebservice.wsdl.BindingDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.DefinitionDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.TypeDescriptor;
import com.sun.portal.providers.simplewebservice.wsdl.impl.WSDLReader;

import examples.WebServiceExample;
import soap.PeopleEndpoint;
import soap.QuoteEndpoint;

public class WebServicesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static PeopleEndpoint people;
    private static Endpoint quotes;
    private static String quoteWsdl;

    @BeforeClass
    public static void startEndpoints() throws Exception {
        // Port 0 lets the endpoint take any free port, which getURL reports.
        people = new PeopleEndpoint(0);
        // A socket on port 0 finds a free port, closed again so the quote endpoint can bind it.
        ServerSocket free = new ServerSocket(0);
        free.close();
        quotes = QuoteEndpoint.publish(free.getLocalPort());
        quoteWsdl = "http://127.0.0.1:" + free.getLocalPort() + "/quote?wsdl";
    }

    @AfterClass
    public static void stopEndpoints() {
        people.stop();
        quotes.stop();
    }

    private static WebServiceDescriptor descriptor(String wsdl, String method, int seconds) throws Exception {
        return WebServiceDescriptorFactory.getFactory().getWebServiceDescriptor(wsdl, method, seconds);
    }

    @Test
    public void theMainPrintsTheDescriptorOfTheMethod() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            WebServiceDescriptorFactory.main(new String[] {people.getURL() + "?wsdl", "nextBirthday", "-1"});
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("PeopleService (People and their birthdays)"));
        assertTrue(printed, printed.contains("PeoplePort at " + people.getURL()));
        assertTrue(printed, printed.contains("rpc, transport http://schemas.xmlsoap.org/soap/http, soapAction \"urn:people#nextBirthday\""));
        assertTrue(printed, printed.contains("[person:Person[name:java.lang.String, age:java.lang.Integer, address:Address[city:java.lang.String]]]"));
    }

    @Test
    public void theCacheKeepsADescriptorUntilItsTimeOut() throws Exception {
        String wsdl = people.getURL() + "?wsdl";
        // Stored with a one-second time-out, the descriptor is returned again at once; after 1.1 s
        // it has expired, so a new one is read, and that one comes back from the cache even when
        // asked for with 600 seconds.
        WebServiceDescriptor first = descriptor(wsdl, "nextBirthday", 1);
        assertSame(first, descriptor(wsdl, "nextBirthday", -1));
        Thread.sleep(1100);
        WebServiceDescriptor second = descriptor(wsdl, "nextBirthday", -1);
        assertNotSame(first, second);
        assertSame(second, descriptor(wsdl, "nextBirthday", 600));
    }

    private String wsdlFile(String from, String to) throws Exception {
        InputStream in = new URL(people.getURL() + "?wsdl").openStream();
        // String.replace changes every occurrence of from, and the copy is given back as a file
        // URI.
        String text = new String(readAll(in), "UTF-8").replace(from, to);
        File f = dir.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.toURI().toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
            bytes.write(b);
        in.close();
        return bytes.toByteArray();
    }

    /**
     * Expects a WebServiceDescriptorException with code INVALID_WSDL and returns its message; fail
     * throws an AssertionError, which neither catch takes, so the last return is never reached.
     */
    private static String invalid(String wsdl, String method) {
        try {
            descriptor(wsdl, method, 600);
            fail();
        } catch (WebServiceDescriptorException e) {
            assertEquals("INVALID_WSDL", e.getCode());
            return e.getMessage();
        } catch (Exception e) {
            fail(e.toString());
        }
        return null;
    }

    @Test
    public void aBadWsdlGivesItsInvalidWsdlMessage() throws Exception {
        // An unknown method, a binding whose port type does not exist, a port naming another
        // binding, and a missing file each give their own INVALID_WSDL message.
        assertTrue(invalid(people.getURL() + "?wsdl", "lastBirthday").contains("method:lastBirthday not found"));
        assertTrue(invalid(wsdlFile("type=\"tns:PeoplePortType\"", "type=\"tns:Other\""), "nextBirthday")
            .contains("No binding found"));
        assertTrue(invalid(wsdlFile("binding=\"tns:PeopleBinding\"", "binding=\"tns:Other\""), "nextBirthday")
            .contains("No Port Corresponding to Binding PeopleBinding"));
        assertTrue(invalid(dir.getRoot().toURI() + "missing.wsdl", "nextBirthday").contains("cannot read the WSDL"));
    }

    @Test
    public void aDocumentLiteralOperationTakesSimpleNestedAndRepeatedValues() throws Exception {
        WebServiceDescriptor wsd = descriptor(quoteWsdl, "price", 600);
        assertEquals("document", wsd.getSOAPBindingStyle());
        SimpleWebServiceParameter[] params = {
            WebServiceExample.value(wsd.getInputParams()[0], new String[] {"ACME", "3", "Oslo", "urgent", "cheap"}, new int[1])};
        SimpleWebServiceParameter result = new DocumentLiteralCallInvoker()
            .invokeXBindingStyleWebService(wsd, params, quoteWsdl, 30);
        assertEquals("parameters=[quote=[text=3 ACME for Oslo [urgent, cheap], price=42.0, notes=urgent, notes=cheap]]",
            result.toString());
        // The order is the first value of the input and its third element is the address;
        // replacing the city with null makes the call send an empty city, seen as nothing between
        // for and the notes.
        XList order = (XList) ((SimpleWebServiceParameter) ((XList) params[0].getValue()).get(0)).getValue();
        XList address = (XList) ((SimpleWebServiceParameter) order.get(2)).getValue();
        address.set(0, new SimpleWebServiceParameter(new ParameterDescriptor("city", String.class, null, null), (String) null));
        result = new DocumentLiteralCallInvoker().invokeXBindingStyleWebService(wsd, params, quoteWsdl, 30);
        assertTrue(result.toString(), result.toString().startsWith("parameters=[quote=[text=3 ACME for  [urgent, cheap]"));
    }

    @Test
    public void anRpcEncodedCallSendsAndReadsStructs() throws Exception {
        WebServiceDescriptor wsd = descriptor(people.getURL() + "?wsdl", "nextBirthday", 600);
        SimpleWebServiceParameter[] params = {
            WebServiceExample.value(wsd.getInputParams()[0], new String[] {"alice", "30", "Oslo"}, new int[1])};
        // The call is built for a service named after the descriptor; setIOParameters registers
        // the inputs and output before invoke sends the values, and getSWSPFromResponse turns the
        // returned struct back into parameters.
        Call call = RPCCallFactoryImpl.getInstance().createCallObject(
            ServiceFactory.newInstance().createService(new QName(wsd.getServiceName())), wsd);
        SWSParameterUtil util = SWSParameterUtil.getInstace();
        util.setIOParameters(call, wsd, params);
        Object struct = call.invoke(util.getValues(params, wsd));
        assertEquals("return=[name=ALICE, age=31, address=[city=Oslo]]", util.getSWSPFromResponse(struct, wsd).toString());
    }

    @Test
    public void theReaderInternsNamesAndReadsArraysAndMaxOccurs() throws Exception {
        // Adds to the schema a SOAP-encoded array of strings and a complex type with a repeated
        // Person element and a single Names element.
        String wsdl = wsdlFile("</xsd:schema>", "<xsd:complexType name=\"Names\"><xsd:complexContent>"
            + "<xsd:restriction base=\"soapenc:Array\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<xsd:attribute ref=\"soapenc:arrayType\" wsdl:arrayType=\"xsd:string[]\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"/>"
            + "</xsd:restriction></xsd:complexContent></xsd:complexType>"
            + "<xsd:complexType name=\"Team\"><xsd:all><xsd:element name=\"member\" type=\"tns:Person\" maxOccurs=\"unbounded\"/>"
            + "<xsd:element name=\"names\" type=\"tns:Names\" maxOccurs=\"1\"/></xsd:all></xsd:complexType></xsd:schema>");
        DefinitionDescriptor d = WSDLReader.getWSDLReader().getWSDLDefinitionDescriptor(wsdl);
        // assertSame against literals checks that the reader gives interned strings, equal to the
        // literals by identity.
        assertSame("PeoplePortType", ((BindingDescriptor) d.getBindingDescriptors().get("PeopleBinding"))
            .getPortTypeDescriptorName());
        assertSame("rpc", ((BindingDescriptor) d.getBindingDescriptors().get("PeopleBinding")).getSOAPBindingStyle());
        TypeDescriptor names = d.getTypeDescriptor("Names");
        assertTrue(names.isArrayType());
        assertEquals("xsd:string", names.getArrayTypeName());
        // An array type gets one element named item.
        assertEquals("[item]", names.getOrderedTypeElementDescriptors().toString());
        TypeDescriptor team = d.getTypeDescriptor("Team");
        assertEquals("[member, names]", team.getOrderedTypeElementDescriptors().toString());
        // maxOccurs unbounded marks an element as repeated, while maxOccurs 1 does not.
        assertTrue(team.getTypeElementDescriptor("member").isRepeated());
        assertFalse(team.getTypeElementDescriptor("names").isRepeated());
    }

    @Test
    public void anEntryExpiresAfterItsTimeOut() throws Exception {
        // Entries live for one second, so the value is gone after 1.1 s.
        TimeBoundHashMap map = new TimeBoundHashMap(1);
        map.put("k", "v");
        assertEquals("v", map.get("k"));
        Thread.sleep(1100);
        assertNull(map.get("k"));
    }

    @Test
    public void aSimpleValueIsSentAsItsJavaType() {
        ParameterDescriptor age = new ParameterDescriptor("age", Integer.class, null, null);
        // The string is converted to the descriptor's Java type when read, and one that does not
        // parse throws IllegalArgumentException.
        assertEquals(Integer.valueOf(30), new SimpleWebServiceParameter(age, "30").getValue());
        try {
            new SimpleWebServiceParameter(age, "thirty").getValue();
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
