package unnamed;

import java.applet.Applet;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The proxylet's settings, read from the applet's parameters: SERVERHOST and SERVERPORT (the
 * server that the proxylet reaches), LISTENPORT (the local port it serves), PROXYHOST and PROXYPORT
 * (an SSL proxy, when one is needed) and CONFIGURL, under what the user chose in the proxy
 * settings dialog; and its messages.
 */
public class ProxyletConfig {

    public static final String SERVER_HOST = "SERVERHOST";
    public static final String SERVER_PORT = "SERVERPORT";
    public static final String LISTEN_PORT = "LISTENPORT";
    public static final String PROXY_HOST = "PROXYHOST";
    public static final String PROXY_PORT = "PROXYPORT";
    public static final String CONFIG_URL = "CONFIGURL";

    private static final String[] PARAMETERS = {
        SERVER_HOST, SERVER_PORT, LISTEN_PORT, PROXY_HOST, PROXY_PORT, CONFIG_URL};

    private static Applet applet = null;
    /**
     * Empty until initialize or applySettings runs. Each new connection reads its settings from
     * here.
     */
    private static Properties settings = new Properties();
    /** What the user chose in the proxy settings dialog: it stands above the applets' parameters. */
    private static Properties chosen = new Properties();
    private static ResourceBundle messages = null;

    public static void setApplet(Applet a) {
        applet = a;
    }

    /** Reads the settings from the applet's parameters and applies them. */
    public static void initialize() {
        applySettings(readSettings());
    }

    public static Properties readSettings() {
        Properties read = new Properties();
        for (int i = 0; i < PARAMETERS.length; i++) {
            // setApplet must have been called first. Parameters the page leaves out are left out
            // of the result.
            String value = applet.getParameter(PARAMETERS[i]);
            if (value != null)
                read.setProperty(PARAMETERS[i], value);
        }
        // Added last, so the user's choices replace parameters of the same name.
        read.putAll(chosen);
        return read;
    }

    public static void applySettings(Properties newSettings) {
        // This replaces the object, so a caller holding the old one from getConnectionSettings
        // keeps the old values.
        settings = newSettings;
    }

    public static void setSslProxy(String host, String port) {
        chosen.setProperty(PROXY_HOST, host);
        chosen.setProperty(PROXY_PORT, port);
        // Also merged into the current settings, so the next connection uses the choice without
        // reading the parameters again.
        settings.putAll(chosen);
    }

    public static void setConfigUrl(String url) {
        chosen.setProperty(CONFIG_URL, url);
        settings.putAll(chosen);
    }

    /** The settings that a ProxyConnection is made with. */
    public static Properties getConnectionSettings() {
        return settings;
    }

    public static String getServerHost() {
        return settings.getProperty(SERVER_HOST);
    }

    public static int getServerPort() {
        return toPort(settings.getProperty(SERVER_PORT));
    }

    public static int getListenPort() {
        return toPort(settings.getProperty(LISTEN_PORT));
    }

    public static String getProxyHost() {
        return settings.getProperty(PROXY_HOST);
    }

    /** The SSL proxy's port; 0 when none is set or it is not a number. */
    public static int getProxyPort() {
        return toPort(settings.getProperty(PROXY_PORT));
    }

    /**
     * A null, blank or non-numeric value gives 0, and " 8080 " gives 8080. The range is not
     * checked.
     */
    static int toPort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void setClientAddress(String address) {
        DebugLog.println("client address " + address);
    }

    public static void setComponentName(String name) {
        DebugLog.println("component " + name);
    }

    public static ClientType getClientType() {
        return ClientType.current();
    }

    public static String getMessage(String key) {
        if (messages == null)
            messages = ResourceBundle.getBundle("unnamed.Proxylet");
        return messages.getString(key);
    }
}
