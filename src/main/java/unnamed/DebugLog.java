package unnamed;

/**
 * The proxylet's debug output on standard output, from the applet's DEBUGLEVEL parameter: a
 * number, 0 (the default) for none.
 */
public class DebugLog {

    private static int level = 0;

    public static void setLevel(String debugLevel) {
        try {
            level = Integer.parseInt(debugLevel.trim());
        } catch (RuntimeException e) {
            level = 0;
        }
    }

    public static void println(String message) {
        if (level > 0)
            System.out.println("proxylet: " + message);
    }
}
