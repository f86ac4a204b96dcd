/*
 * Serializes and deserializes StructMap values in SOAP encoding, one child element per map entry.
 * On output, each non-null value's serializer is chosen from its Java class when it is a primitive
 * wrapper, primitive or String, and otherwise from the complex type named in the parameter
 * descriptor. On input, each child's type comes from xsi:type (2001 or 1999 instance namespace) or
 * else from the descriptor, and types in the 1999 schema namespace are remapped to current simple
 * type QNames. initialize must supply the registry before either direction runs, because both look
 * up serializers there. When a member cannot be completed at once, an XMapBuilder is registered
 * and the deserialization state is returned instead of the map.
 */
package com.sun.portal.providers.simplewebservice.rpc;

import com.sun.portal.providers.simplewebservice.ParameterDescriptor;
import com.sun.portal.providers.simplewebservice.util.XList;
import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.JAXRPCDeserializer;
import com.sun.xml.rpc.encoding.JAXRPCSerializer;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.Attributes;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.util.JAXRPCClassFactory;
import com.sun.xml.rpc.util.StructMap;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class XMapSerializer 
extends ObjectSerializerBase
implements Initializable {
	
	/**
	 * Older instance namespace, tried by getType only when no 2001 xsi:type attribute exists;
	 * old_XSD_URI marks type names that doDeserialize remaps through getNewSimpleTypeQName.
	 */
	private static final String old_XSI_URI = "http://www.w3.org/1999/XMLSchema-instance";
	private static final String old_XSD_URI = "http://www.w3.org/1999/XMLSchema";
	
	/**
	 * Its value is an XList of member ParameterDescriptors, searched by local name in
	 * getXMLTypeFromParamDesc.
	 */
	protected ParameterDescriptor paramDesc = null; // for the output
    
    protected InternalTypeMappingRegistry registry = null;

    /**
     * Filled once in the constructor by the JAX-RPC simple type creator; keys are Java classes
     * such as int.class or String.class, values are schema type QNames.
     */
    protected Map javaToXmlType = new HashMap();
	
	public XMapSerializer( QName type, 
			boolean encodeType, 
			boolean isNullable, 
			String encodingStyl,
			ParameterDescriptor paramDesc)
	{
		
		super(type, encodeType, isNullable, encodingStyl);
		JAXRPCClassFactory.newInstance().
		createSOAPSimpleTypeCreator().initializeJavaToXmlTypeMap(javaToXmlType);
		this.paramDesc = paramDesc;
	}
	
	public void initialize(InternalTypeMappingRegistry registry) 
		throws Exception {
		this.registry = registry;
	}

	/**
	 * The nth key is paired with the nth value, so the key and value iterators of the StructMap
	 * must yield entries in the same order. For example, an Integer value becomes int.class, its
	 * QName comes from javaToXmlType, and the serializer is looked up by both. A value of any
	 * other class takes its type from the descriptor entry whose name equals the key's local part.
	 */
	protected void doSerializeInstance(Object instance, XMLWriter writer, 
			SOAPSerializationContext ctx) throws Exception{
		
		StructMap map = (StructMap)instance;
        
        //Iterate through keys and values, serializing both.
        Iterator i = map.keys().iterator();
        Iterator j = map.values().iterator();
        
        Object value = null;
        QName fieldQName = null;
        JAXRPCSerializer ser = null;
        
        Class clazz = null;
        QName xmlType = null;
		while (i.hasNext()) {
			value = j.next();
			fieldQName = (QName) i.next();
			if (value != null) {
				clazz = value.getClass();
				clazz = getBoxedClassFor(clazz);
				if (clazz == null) {
                    // no simple java type: the xml type has to be
                    // taken from the parameter descriptor
					xmlType = getXMLTypeFromParamDesc(fieldQName);
					ser = (JAXRPCSerializer) this.registry.
                            getSerializer(
                                "http://schemas.xmlsoap.org/soap/encoding/", 
                                xmlType);
				} 
                else {
					// find the serializer for the simple java type
					// and its xml type
					ser = (JAXRPCSerializer) this.registry.
                            getSerializer(
                                "http://schemas.xmlsoap.org/soap/encoding/", 
                                clazz ,
                                (QName) this.javaToXmlType.get(clazz));
				}
                ser.serialize(value, fieldQName, null, writer, ctx);
			} 
            else {
				// Null values are still written as elements so that the receiver sees every key.
				serializeNull(fieldQName, writer, ctx);
			}
		}		
	}


	/**
	 * childIndex counts every child, nil ones included, and every child is put into the map, so an
	 * index passed to the builder always equals the entry's position in the map.
	 */
	protected Object doDeserialize(SOAPDeserializationState state, 
			XMLReader reader,
			SOAPDeserializationContext ctx) 
		throws Exception 
	{
		StructMap map = new StructMap();
		XMapBuilder builder = null;
		int childIndex = 0;
		
		Object member = null;
		QName fieldQName = null;
		QName xmlType = null;
		JAXRPCDeserializer deser = null;
		
		boolean initialized = true;
		
		while (reader.nextElementContent() != XMLReader.END) {
			fieldQName = reader.getName();
			
			// Figure out the type of the field from attr type.
			// First look if the fieldQName is nillable 
			if (getNullStatus(reader)) {
				map.put(fieldQName, null);
			} 
            else {
				// try to get the xsi:type
				xmlType = getType(reader);
				if (xmlType==null) {		
                    // naming fieldQName = parameterName
					xmlType = getXMLTypeFromParamDesc(fieldQName); 
				}
				deser = null;
				// For example, a 1999 type with local part "int" becomes int.class and then its
				// current QName from javaToXmlType. An unrecognised local part yields null.
				if (xmlType !=null && isOldXSDNamespace(xmlType.getNamespaceURI()) ) {
					/* A type in the old 'http://www.w3.org/1999/XMLSchema'
					 * namespace is replaced by the QName of the
					 * matching simple type.
					 */
					xmlType = getNewSimpleTypeQName(xmlType.getLocalPart());
				}
				deser = (JAXRPCDeserializer)
					this.registry.getDeserializer(this.encodingStyle, xmlType);
				member = deser.deserialize(fieldQName, reader, ctx);
				// A SOAPDeserializationState means the member is not finished yet. A single
				// builder per map is registered against that state at childIndex, so the finished
				// value later replaces the placeholder entry at that index, and the method returns
				// the state rather than the unfinished map.
				if (member instanceof SOAPDeserializationState) {
					// Inplace deser completion
					if (builder ==null) { 
						builder = new XMapBuilder(map);	
					}
					state = registerWithMemberState(map, 
							state, 
							member, 
							childIndex, 
							builder);
					initialized = false;
				} 
				// Pending members are put too, with the state as placeholder, which keeps later
				// entries at the positions childIndex assumed.
				map.put(fieldQName, member);
			}
			childIndex++;	
		}
		// return the appropriate thing depending on in place or not
		return (initialized == true) ? map : state;
	}
	
    /**
     * Turns wrapper classes into their primitive types (Integer.class to int.class), keeps String
     * and primitive classes as they are, and returns null for every other class, including
     * Character. Callers treat null as "not a simple type".
     */
    private static Class getBoxedClassFor(Class clazz) {
        if (clazz == null)
            return null;
        
        if (clazz == Boolean.class) 
            return Boolean.TYPE;
        if (clazz == Byte.class) 
            return Byte.TYPE;
        if (clazz == Double.class) 
            return Double.TYPE;
        if (clazz == Float.class) 
            return Float.TYPE;
        if (clazz == Integer.class) 
            return Integer.TYPE;
        if (clazz == Long.class) 
            return Long.TYPE;
        if (clazz == Short.class) 
            return Short.TYPE;
        if (clazz == String.class) 
            return String.class;
        if (clazz.isPrimitive()) 
            return clazz;
        else 
            return null;
    }
    
	
	/**
	 * Linear search for the first member whose name equals the local part; that member's value
	 * must be an XList, whose namespace and complex type name form the result. Returns null when
	 * nothing matches.
	 */
	protected QName getXMLTypeFromParamDesc(QName name) {
		QName result = null;
		XList  members = (XList)paramDesc.getValue();
		for (int i=0 ; i < members.size() ; i++) {
			ParameterDescriptor aDesc = (ParameterDescriptor)members.get(i);
			if (aDesc.getName().equals(name.getLocalPart())) {
				XList tempXList = (XList)aDesc.getValue();
				result = new QName(tempXList.getTargetNameSpace(), tempXList.getComplexTypeName());
				break;
			}
		}
		return result;
	}
	
	/**
	 * The 2001 instance namespace wins over the 1999 one; the prefixed value is resolved against
	 * the reader's current namespace bindings. Returns null when neither attribute is present.
	 */
	public static QName getType(XMLReader reader) throws Exception {
		QName type = null;
		Attributes attrs = reader.getAttributes();
		String typeStr = attrs.getValue("http://www.w3.org/2001/XMLSchema-instance", "type");
		if(typeStr==null)
			typeStr = attrs.getValue(old_XSI_URI, "type");
		if (typeStr != null) {
			type = XMLReaderUtil.decodeQName(reader, typeStr);
		}
		return type;
	}
	
	/**
	 * Completes an in-place deserialization. getInstance hands back the same map doDeserialize
	 * filled, and setMember overwrites the entry at the given position, wrapping any failure in a
	 * DeserializationException.
	 */
	protected class XMapBuilder implements SOAPInstanceBuilder {
		StructMap instance;

		XMapBuilder(StructMap instance) {
			this.instance = instance;
		}

		public void construct() {}

		public void initialize() {}

		public void setInstance(Object instance) {
			StructMap map = (StructMap)instance;
		}

		public Object getInstance() {
			return this.instance;
		}

		public void setMember(int index, Object value) {
			try {
				this.instance.set(index, value);
			} catch (Exception e) {
				throw new DeserializationException(
					"nestedSerializationError", new LocalizableExceptionAdapter(e));
			}
		}

		/**
		 * Every member is reported as both gating initialization and requiring creation,
		 * regardless of index.
		 */
		public int memberGateType(int index) {
			return GATES_INITIALIZATION | REQUIRES_CREATION;
		}
	}
	
	/**
	 * Shall deliver a QName from the used java-simple-datatypes.
	 */
	private QName getNewSimpleTypeQName(String jsdatatype){
		// The local part is matched exactly, with "string" and "String" both giving String.class.
		// For example, "double" gives double.class, which getBoxedClassFor returns unchanged, and
		// javaToXmlType then supplies its QName. An unmatched name leaves clazz null, and the map
		// lookup then yields null.
		QName qName = null;
		
		Class clazz = null;
		if ("boolean".equals(jsdatatype)){
			clazz = Boolean.TYPE;
		}
		else
			if("byte".equals(jsdatatype)){
				clazz = Byte.TYPE;
			}
			else
				if("short".equals(jsdatatype)){
					clazz = Short.TYPE;
				}
				else
					if("int".equals(jsdatatype)){
						clazz = Integer.TYPE;
					}
					else
					if("long".equals(jsdatatype)){
						clazz = Long.TYPE;
					}
					else
						if("float".equals(jsdatatype)){
							clazz = Float.TYPE;
						}
						else
							if("double".equals(jsdatatype)){
								clazz = Double.TYPE;
							}
							else
								if("string".equals(jsdatatype)){
									clazz = String.class;
								}
								else
									if("String".equals(jsdatatype)){
										clazz = String.class;
									}
		if (clazz != null){
			clazz =getBoxedClassFor(clazz);
		}
		qName = (QName) this.javaToXmlType.get(clazz);
		return qName;
	}
	
	private boolean isOldXSDNamespace(String namespace){
		if (namespace.equals(old_XSD_URI))
			return true;
		return false;
	}
}
