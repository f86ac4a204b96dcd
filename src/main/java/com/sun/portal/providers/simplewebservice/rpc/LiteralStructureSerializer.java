/*
 * Writes a StructMap as a literal element whose children are its members. initialize must run
 * before serializing, because each member's serializer is looked up in the registry stored there.
 * The structure element gets no attributes, and SOAP encoding constants are loaded for the version
 * passed to the constructor.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.JAXRPCSerializer;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.literal.LiteralObjectSerializerBase;
import com.sun.xml.rpc.encoding.xsd.XSDConstants;
import com.sun.xml.rpc.soap.SOAPConstantsFactory;
import com.sun.xml.rpc.soap.SOAPEncodingConstants;
import com.sun.xml.rpc.soap.SOAPVersion;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.util.StructMap;

import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Literal serializer for a complex data type held in a StructMap.
 * Each member is written with the serializer registered for its class.
 * Deserialization is not supported and yields null.
 *
 */
public class LiteralStructureSerializer
extends LiteralObjectSerializerBase
implements Initializable
{
    private SOAPEncodingConstants soapEncodingConstants = null;
    protected InternalTypeMappingRegistry registry;
    private ParameterDescriptor paramDesc = null;

    private void init(SOAPVersion ver) {
        soapEncodingConstants = SOAPConstantsFactory.getSOAPEncodingConstants(ver);
    }

    public LiteralStructureSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        String encodingStyle,
        SOAPVersion version){
        

        // The base constructor takes nullability and encoding style before the type-encoding flag,
        // so the arguments are reordered here.
        super(type, isNullable, encodingStyle, encodeType);
        init(version);
    }

    public void setParameterDescriptor(ParameterDescriptor paramDesc) {
        this.paramDesc = paramDesc;
    }

    /**
     * Stores the registry that doSerialize uses. Until this runs the field is null and
     * serialization cannot find member serializers.
     */
    public void initialize(InternalTypeMappingRegistry registry)
    throws Exception {
        this.registry = registry;
                 
    }

    public static void main(String[] args){

    }

    protected void doSerializeAttributes(
        Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception
    {}

    protected void doSerialize(
        Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
    throws Exception {
        StructMap structMap = (StructMap)obj;

        // Keys and values are walked in step, pairing the n-th key with the n-th value. The loop
        // ends when the keys run out.
        Iterator keys = structMap.keys().iterator();
        Iterator values = structMap.values().iterator();

        while (keys.hasNext()) {
            Object obj_ = values.next();
            QName qnameElem = (QName)keys.next();
            if (obj_ != null) {
                // The serializer is chosen by the member value's runtime class under this
                // serializer's encoding style. The key QName names the member element, and no type
                // QName is passed.
                JAXRPCSerializer ser = (JAXRPCSerializer) registry.getSerializer(encodingStyle, obj_.getClass());
                ser.serialize(obj_,qnameElem,null, writer, context);
            } else {
                // a null value is the member's element marked with xsi:nil=1
                writer.startElement(qnameElem);
                writer.writeAttributeUnquoted(XSDConstants.QNAME_XSI_NIL,"1");
                writer.endElement();
            }
        }
    }

    protected Object doDeserialize(
        XMLReader reader,
        SOAPDeserializationContext context)
    throws Exception{
        return null;
        
    }
}
