package com.sun.portal.providers.simplewebservice.rpc;

import javax.xml.rpc.Service;

/**
 * Gives the type handlers of an encoding style: the literal style (no encoding style URI) has the
 * document/literal handlers, the only ones there are.
 */
class TypeHandlerFactory {

    static SimpleTypeHandler getSimpleTypeHandler(Service service, String style) {
        return new DocLiteralSimpleTypeHandler(service, literal(style));
    }

    static ComplexTypeHandler getComplexTypeHandler(Service service, String style) {
        return new DocLiteralComplexTypeHandler(service, literal(style));
    }

    private static String literal(String style) {
        // Null and empty both mean literal. Any other style throws instead of falling back to the
        // literal handlers.
        if (style != null && style.length() > 0)
            throw new IllegalArgumentException("no type handlers for the encoding style " + style);
        return "";
    }
}
