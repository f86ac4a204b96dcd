package unnamed;

import java.applet.Applet;

/**
 * The proxylet as loaded for an applet's page, once the connection to the server works; unload
 * stops its proxy service.
 */
public class ProxyletLoader {

    public ProxyletLoader(Applet applet) {
        DebugLog.println("proxylet loaded for " + applet.getClass().getName());
    }

    public void unload() {
        // The service is shared through ProxyServiceFactory, so this stops it for all its users.
        ProxyServiceFactory.getService().stop();
        DebugLog.println("proxylet unloaded");
    }
}
