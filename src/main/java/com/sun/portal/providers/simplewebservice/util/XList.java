package com.sun.portal.providers.simplewebservice.util;

import java.util.ArrayList;

/**
 * The members of a complex type, or the items of an array, with the type's name and schema
 * namespace.
 */
public class XList extends ArrayList {

    private String complexTypeName;
    private String targetNameSpace;

    /**
     * The name and namespace are fixed here; the items stay freely changeable through ArrayList.
     */
    public XList(String complexTypeName, String targetNameSpace) {
        this.complexTypeName = complexTypeName;
        this.targetNameSpace = targetNameSpace;
    }

    public String getComplexTypeName() {
        return complexTypeName;
    }

    public String getTargetNameSpace() {
        return targetNameSpace;
    }
}
