package unnamed;

/**
 * The proxy auto-config URL that the user gave in the proxy settings dialog.
 */
public class AutoConfigSettings {

    /**
     * Static, so one URL is shared by everything in this runtime. It is null until setUrl is
     * called.
     */
    private static String url = null;

    public static void setUrl(String autoConfigUrl) {
        url = autoConfigUrl;
        DebugLog.println("auto-config URL " + url);
    }
}
