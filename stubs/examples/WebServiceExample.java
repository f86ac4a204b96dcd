/*
 * Example, not part of the product: the calls of a caller of the simple web service library.
 *
 *   WebServiceExample rpc WSDL-URL name age city     rpc/encoded nextBirthday of the PeopleEndpoint
 *   WebServiceExample doc WSDL-URL symbol count city note...   document/literal price of the QuoteEndpoint
 */
package examples;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceFactory;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.SimpleWebServiceParameter;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptor;
import com.sun.portal.providers.simplewebservice.WebServiceDescriptorFactory;
import com.sun.portal.providers.simplewebservice.rpc.DocumentLiteralCallInvoker;
import com.sun.portal.providers.simplewebservice.rpc.RPCCallFactoryImpl;
import com.sun.portal.providers.simplewebservice.util.SWSParameterUtil;
import com.sun.portal.providers.simplewebservice.util.XList;

public class WebServiceExample {

    /** A value for the descriptor: texts for its simple members in order, nested as described. */
    public static SimpleWebServiceParameter value(ParameterDescriptor desc, String[] texts, int[] next) {
        if (desc.isSimpleType())
            return new SimpleWebServiceParameter(desc, texts[next[0]++]);
        XList members = (XList) desc.getValue();
        XList values = new XList(members.getComplexTypeName(), members.getTargetNameSpace());
        for (int i = 0; i < members.size(); i++) {
            ParameterDescriptor member = (ParameterDescriptor) members.get(i);
            values.add(value(member, texts, next));
            // a repeated member (an array of document/literal) takes the rest of the texts
            while (member.isRepeated() && next[0] < texts.length)
                values.add(value(member, texts, next));
        }
        return new SimpleWebServiceParameter(desc, values);
    }

    public static void main(String[] args) throws Exception {
        String[] texts = new String[args.length - 2];
        System.arraycopy(args, 2, texts, 0, texts.length);
        if (args[0].equals("rpc")) {
            WebServiceDescriptor wsd = WebServiceDescriptorFactory.getFactory()
                .getWebServiceDescriptor(args[1], "nextBirthday", -1);
            SimpleWebServiceParameter[] params = { value(wsd.getInputParams()[0], texts, new int[1]) };
            Call call = RPCCallFactoryImpl.getInstance().createCallObject(
                ServiceFactory.newInstance().createService(new QName(wsd.getServiceName())), wsd);
            SWSParameterUtil util = SWSParameterUtil.getInstace();
            util.setIOParameters(call, wsd, params);
            Object result = call.invoke(util.getValues(params, wsd));
            System.out.println(util.getSWSPFromResponse(result, wsd));
        } else {
            WebServiceDescriptor wsd = WebServiceDescriptorFactory.getFactory()
                .getWebServiceDescriptor(args[1], "price", -1);
            SimpleWebServiceParameter[] params = { value(wsd.getInputParams()[0], texts, new int[1]) };
            System.out.println(new DocumentLiteralCallInvoker().invokeXBindingStyleWebService(wsd, params, args[1], 30));
        }
    }
}
