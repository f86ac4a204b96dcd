/*
 * A document/literal SOAP endpoint for tries and tests, not part of the product: served by the
 * JAX-WS RI (Endpoint.publish) on this machine. Its operation price takes an order (a symbol, a
 * count, the buyer's address and a list of notes) and answers with a price computed from it, and the notes.
 *
 *   QuoteEndpoint [port]      serves http://127.0.0.1:PORT/quote
 */
package soap;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Endpoint;

@WebService(serviceName = "QuoteService", portName = "QuotePort", targetNamespace = "urn:quotes")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public class QuoteEndpoint {

    public static class Address {
        public String city;
    }

    public static class Order {
        public String symbol;
        public int count;
        public Address address;
        public List<String> notes;
    }

    public static class Quote {
        public String text;
        public double price;
        public List<String> notes;
    }

    @WebMethod
    @WebResult(name = "quote")
    public Quote price(@WebParam(name = "order") Order order) {
        Quote quote = new Quote();
        quote.price = order.count * (10.0 + order.symbol.length());
        quote.notes = order.notes;
        quote.text = order.count + " " + order.symbol + " for " + order.address.city
            + (order.notes == null ? "" : " " + order.notes);
        return quote;
    }

    public static Endpoint publish(int port) {
        return Endpoint.publish("http://127.0.0.1:" + port + "/quote", new QuoteEndpoint());
    }

    public static void main(String[] args) {
        publish(args.length > 0 ? Integer.parseInt(args[0]) : 8771);
        System.out.println("http://127.0.0.1:" + (args.length > 0 ? args[0] : "8771") + "/quote?wsdl");
    }
}
