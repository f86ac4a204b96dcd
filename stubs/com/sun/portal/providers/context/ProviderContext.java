/*
 * Stand-in for the portal desktop's provider context, not part of the product: the desktop is the
 * host that hands it to its channels. Errors and warnings go to standard error; messages too when
 * the setting com.sun.portal.debug is "message". It knows no client or locale properties.
 */
package com.sun.portal.providers.context;

import java.util.Collections;
import java.util.List;

public class ProviderContext {

    public List getClientAndLocalePropertiesFilters() throws ProviderContextException {
        return Collections.EMPTY_LIST;
    }

    public boolean isDebugMessageEnabled() {
        return "message".equals(System.getProperty("com.sun.portal.debug"));
    }

    /**
     * Always true here, so warnings always print; the desktop's context follows its debug level.
     */
    public boolean isDebugWarningEnabled() {
        return true;
    }

    public void debugMessage(String message) {
        if (isDebugMessageEnabled())
            System.err.println("message: " + message);
    }

    public void debugWarning(String message) {
        System.err.println("warning: " + message);
    }

    public void debugWarning(String message, Throwable t) {
        System.err.println("warning: " + message + " " + t);
    }

    public void debugError(String message) {
        System.err.println("error: " + message);
    }

    public void debugError(String message, Throwable t) {
        System.err.println("error: " + message + " " + t);
    }
}
