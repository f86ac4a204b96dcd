package com.sun.portal.netmail.servlet;

import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.netmail.protocol.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session of a user with the NetMail servlet, which hands it the user's requests with their
 * parameters (each a String array) in a Hashtable.
 */
abstract class NetMailSession {

    /**
     * Set by init; logging and loading preferences go through it, so init must run before any
     * other method.
     */
    NetMailServlet owner;
    private String id;
    private String user;
    private Locale userLocale;
    private String staticUrl;

    /**
     * Joins the session to its servlet, for the signed-in user of the request that made it.
     */
    void init(NetMailServlet owner, String id, HttpServletRequest request) {
	this.owner = owner;
	this.id = id;
	this.userLocale = request.getLocale();
	this.staticUrl = request.getScheme() + "://" + request.getServerName() + ":"
	    + request.getServerPort() + request.getContextPath();
	// A request without a valid SSO token still gets a session; user then stays null, and
	// loadPreferences returns new preferences.
	try {
	    user = SSOTokenManager.getInstance().createSSOToken(request).getPrincipal().getName();
	} catch (Exception e) {
	    debug("session " + id + " has no signed-in user: " + e);
	}
    }

    public String getId() {
	return id;
    }

    /** The first value of the parameter, or def when the request has none. */
    String getArg(Hashtable args, String key, String def) {
	String[] values = (String[]) args.get(key);
	// An empty array counts as no value.
	return (values == null || values.length == 0) ? def : values[0];
    }

    void debug(String message) {
	owner.debug(message);
    }

    /** A string of the servlet's own resources, in the user's locale. */
    String getString(String key) {
	// Throws MissingResourceException when the bundle or the key is absent.
	return ResourceBundle.getBundle("psNetMailServlet", getUserLocale()).getString(key);
    }

    Locale getUserLocale() {
	return userLocale;
    }

    /** Prints the bundle as key=value lines that PropertyResourceBundle reads back. */
    void printResourceBundle(PrintWriter writer, ResourceBundle bundle) throws IOException {
	Properties properties = new Properties();
	for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
	    String key = (String) keys.nextElement();
	    properties.setProperty(key, bundle.getString(key));
	}
	ByteArrayOutputStream text = new ByteArrayOutputStream();
	properties.store(text, null);
	writer.print(text.toString("ISO-8859-1"));
	writer.flush();
    }

    /** Where the static files of the web application are served: netmail/ is below it. */
    String getStaticUrl() {
	return staticUrl;
    }

    String getHTMLCharset() {
	return "UTF-8";
    }

    String getHelpURL(String file) {
	return getStaticUrl() + "/" + file;
    }

    Preferences loadPreferences() throws IOException {
	return owner.loadPreferences(user);
    }

    public abstract void doGet(HttpServletRequest request, Hashtable args, HttpServletResponse response)
	throws ServletException, IOException;

    public abstract void doPost(HttpServletRequest request, Hashtable args, HttpServletResponse response)
	throws ServletException, IOException;

    public abstract void close();
}
