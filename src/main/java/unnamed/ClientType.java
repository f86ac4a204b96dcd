package unnamed;

/**
 * The kind of Java runtime that the applets run in.
 */
public class ClientType {

    public static final ClientType JAVA_PLUGIN = new ClientType();
    public static final ClientType OTHER = new ClientType();

    /**
     * Only the two constants exist, so is can compare by identity.
     */
    private ClientType() {
    }

    /** The Java Plug-in sets javaplugin.version. */
    static ClientType current() {
        return System.getProperty("javaplugin.version") != null ? JAVA_PLUGIN : OTHER;
    }

    public boolean is(ClientType type) {
        return this == type;
    }
}
