/*
 * Stand-in for the portal desktop's provider base class, not part of the product: the desktop is
 * the host. A channel's properties are read from NAME.properties in the folder named by the
 * setting com.sun.portal.desktop.channels (default: the working folder), none when it is missing;
 * setStringProperty changes them for the channel. The user's attributes come from the identity
 * stand-in, for the user that signed in the request given to init. The resource bundle is the one
 * named after the provider's class.
 */
package com.sun.portal.providers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.providers.context.ProviderContext;

public abstract class ProfileProviderAdapter {

    private String name;
    private HttpServletRequest request;
    private final Properties properties = new Properties();
    private final ProviderContext context = new ProviderContext();

    public void init(String name, HttpServletRequest request) throws ProviderException {
        this.name = name;
        this.request = request;
        File file = new File(System.getProperty("com.sun.portal.desktop.channels", "."), name + ".properties");
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                properties.load(in);
                in.close();
            } catch (Exception e) {
                throw new ProviderException("cannot read " + file, e);
            }
        }
    }

    public String getName() {
        return name;
    }

    public ProviderContext getProviderContext() {
        return context;
    }

    public String getStringProperty(String key) throws ProviderException {
        return properties.getProperty(key);
    }

    /** The stand-in has no client or locale variants, so the filters change nothing. */
    public String getStringProperty(String key, List filters) throws ProviderException {
        return getStringProperty(key);
    }

    public void setStringProperty(String key, String value) throws ProviderException {
        properties.setProperty(key, value);
    }

    public int getIntegerProperty(String key) throws ProviderException {
        try {
            return Integer.parseInt(properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new ProviderException("no integer property " + key + " in channel " + name, e);
        }
    }

    public String getStringAttribute(String key) throws ProviderException {
        try {
            SSOToken token = SSOTokenManager.getInstance().createSSOToken(request);
            return new AMStoreConnection(token).getUser(token.getPrincipal().getName()).getStringAttribute(key);
        } catch (Exception e) {
            throw new ProviderException("cannot read attribute " + key, e);
        }
    }

    public ResourceBundle getResourceBundle() throws ProviderException {
        return ResourceBundle.getBundle(getClass().getName());
    }
}
