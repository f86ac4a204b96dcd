/*
 * Stand-in for a web browser with its Java plug-in, not part of the product: the applets' host.
 * Given a page's URL (http: or file:) and the browser's cookie, it fetches the page, takes its
 * first applet tag (code, codebase, archive, name, width, height and its param tags, whose names
 * match without regard to case), and runs that applet in a window (init, then start) with the
 * page as its document base. The cookie goes with every request of the applet. A page that
 * the applet shows (showDocument) is fetched and printed, as the browser would show it; status
 * lines are printed too. Further pages open in the same browser, each once the applet before it
 * has started, as the page's script would load them.
 *
 *   AppletHost page-url [cookie-name=value] [page-url ...]
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class AppletHost implements AppletStub, AppletContext {

    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile(
        "([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final URL page;
    private final Map attributes;
    private final Map parameters = new HashMap();
    private final Map streams = new HashMap();
    private URL codeBase;
    private Applet applet;
    private JFrame frame;
    private Thread lifecycle;
    private boolean active = false;

    public static void main(String[] args) throws Exception {
        String cookie = args.length > 1 && args[1].indexOf(':') == -1 ? args[1] : null;
        AppletHost host = null;
        for (int i = 0; i < args.length; i++) {
            if (i == 1 && cookie != null)
                continue;
            if (host != null)
                host.join(0);
            host = open(args[i], cookie);
            host.frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    for (Window w : Window.getWindows())
                        if (w.isVisible())
                            return;
                    System.exit(0);
                }
            });
        }
    }

    /** Opens the page and runs its applet; init and start run on a thread of their own. */
    public static AppletHost open(String pageUrl, final String cookie) throws Exception {
        final URL page = new URL(pageUrl);
        CookieHandler.setDefault(new CookieHandler() {
            public Map get(URI uri, Map requestHeaders) {
                if (cookie == null)
                    return Collections.EMPTY_MAP;
                return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
            }

            // Cookies set by responses are dropped here, unlike a browser, which keeps them. Only
            // the cookie given at start is ever sent.
            public void put(URI uri, Map responseHeaders) {
            }
        });
        Matcher tag = APPLET.matcher(fetch(page));
        if (!tag.find())
            throw new IOException("no applet on " + page);
        AppletHost host = new AppletHost(page, attributes(tag.group(1)));
        for (Matcher param = PARAM.matcher(tag.group(2)); param.find(); ) {
            Map p = attributes(param.group(1));
            host.parameters.put(p.get("name"), p.get("value"));
        }
        host.run();
        return host;
    }

    private AppletHost(URL page, Map attributes) {
        this.page = page;
        this.attributes = attributes;
    }

    /** Tag attributes by their lower-case names, with &amp;, &quot;, &lt; and &gt; decoded. */
    private static Map attributes(String text) {
        Map found = new HashMap();
        for (Matcher a = ATTRIBUTE.matcher(text); a.find(); ) {
            String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
            found.put(a.group(1).toLowerCase(), value.replaceAll("&quot;", "\"").replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">").replaceAll("&amp;", "&"));
        }
        return found;
    }

    static String fetch(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            bytes.write(buffer, 0, n);
        in.close();
        String type = connection.getContentType();
        int charset = type == null ? -1 : type.indexOf("charset=");
        return bytes.toString(charset == -1 ? "UTF-8" : type.substring(charset + 8).trim());
    }

    private void run() throws Exception {
        String base = (String) attributes.get("codebase");
        codeBase = new URL(page, base == null ? "." : base.endsWith("/") ? base : base + "/");
        List path = new ArrayList();
        String archive = (String) attributes.get("archive");
        if (archive != null) {
            String[] jars = archive.split(",");
            for (int i = 0; i < jars.length; i++)
                path.add(new URL(codeBase, jars[i].trim()));
        }
        path.add(codeBase);
        ClassLoader loader = new URLClassLoader((URL[]) path.toArray(new URL[0]), AppletHost.class.getClassLoader());
        String code = ((String) attributes.get("code")).replaceAll("\\.class$", "").replace('/', '.');
        applet = (Applet) loader.loadClass(code).newInstance();
        applet.setStub(this);
        frame = new JFrame(page.toString());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        frame.getContentPane().add(applet);
        frame.setSize(size("width", 400), size("height", 300));
        lifecycle = new Thread("applet " + code) {
            public void run() {
                applet.init();
                frame.setVisible(true);
                active = true;
                applet.start();
            }
        };
        lifecycle.start();
    }

    private int size(String name, int def) {
        try {
            return Integer.parseInt((String) attributes.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public Applet getApplet() {
        return applet;
    }

    /** Waits until the applet's init and start have returned. */
    public void join(long millis) throws InterruptedException {
        lifecycle.join(millis);
    }

    /** Leaves the page: stops and destroys the applet and closes its window. */
    public void close() {
        if (active) {
            active = false;
            applet.stop();
            applet.destroy();
        }
        frame.dispose();
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        for (Iterator i = parameters.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry p = (Map.Entry) i.next();
            if (name.equalsIgnoreCase((String) p.getKey()))
                return (String) p.getValue();
        }
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equals(attributes.get("name")) ? applet : null;
    }

    /**
     * Only the page's first applet is listed, where a browser lists every applet of the page.
     */
    public Enumeration getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        try {
            System.out.println("=== " + url);
            System.out.println(fetch(url));
        } catch (IOException e) {
            System.out.println("=== " + url + " cannot be shown: " + e);
        }
    }

    /**
     * The target is ignored and the page is printed, where a browser shows it in the named frame
     * or window.
     */
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
