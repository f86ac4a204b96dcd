package unnamed;

/**
 * Gives the proxylet's one proxy service.
 */
public class ProxyServiceFactory {

    private static ProxyService service = null;

    public static synchronized ProxyService getService() {
        // Made on the first call. Synchronized so two callers cannot make two services.
        if (service == null)
            service = new ProxyService();
        return service;
    }
}
