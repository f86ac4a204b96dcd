package unnamed;

import java.util.Properties;

/**
 * Makes the connections of the proxylet with its connection settings.
 */
public class ConnectionFactory {

    /** A connection through the settings' SSL proxy when one is set, else direct. */
    public static ProxyConnection create(Properties settings) {
        String proxyHost = settings.getProperty(ProxyletConfig.PROXY_HOST);
        // A blank PROXYHOST means no proxy. The port 0 passed in that case is not used.
        if (proxyHost == null || proxyHost.trim().length() == 0)
            return new ProxyConnection(null, 0);
        // An unreadable PROXYPORT becomes 0.
        return new ProxyConnection(proxyHost.trim(), ProxyletConfig.toPort(settings.getProperty(ProxyletConfig.PROXY_PORT)));
    }
}
