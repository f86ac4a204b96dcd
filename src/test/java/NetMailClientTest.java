/*
 * Drives the mail client end to end against a real mail store and servlet. Each test starts an
 * in-memory SMTP and IMAP server holding one three-part message for bob, and a Jetty server
 * running the mail servlet against that store. The first two tests load the applet from a
 * generated page in an applet host and work its windows on the AWT event thread, finding them by
 * polling the open windows. The last two drive DataRequest directly, record every callback in
 * order, and check how replies, failures, time-outs and unexpected content types end a request.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Requestor;
import com.sun.portal.netmail.servlet.NetMailServlet;

import browser.AppletHost;

public class NetMailClientTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private GreenMail mail;
    private Server server;
    private URL servlet;
    private AppletHost host;

    @Before
    public void start() throws Exception {
        // Dynamic ports let the mail servers bind to free ports, which are read back later through
        // getImap().getPort().
        mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
        // Bob logs in as bob with password bobmail, and the message below is delivered straight
        // into his inbox without going through SMTP.
        mail.setUser("bob@localhost", "bob", "bobmail");
        MimeMessage message = new MimeMessage((Session) null);
        message.setSubject("three parts");
        MimeMultipart multipart = new MimeMultipart();
        // Each row is a body and a file name. The first part has no name, and only a name ending
        // in .html makes a part HTML, so the three parts are plain, plain and HTML.
        String[][] parts = {{"Hello Bob", null}, {"line one\nline two", "notes.txt"}, {"<b>hi</b>", "hi.html"}};
        for (String[] p : parts) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText(p[0], "UTF-8", p[1] != null && p[1].endsWith(".html") ? "html" : "plain");
            if (p[1] != null)
                part.setFileName(p[1]);
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        mail.getManagers().getUserManager().getUser("bob").deliver(message);

        // Port 0 makes Jetty pick a free port, which server.getURI() gives back once the server
        // has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = context.addServlet(NetMailServlet.class, "/NetMailServlet");
        holder.setInitParameter("mail.store.protocol", "imap");
        holder.setInitParameter("mail.imap.host", "127.0.0.1");
        holder.setInitParameter("mail.imap.port", "" + mail.getImap().getPort());
        // Preferences go to a temporary folder, so a signature saved in a test survives a client
        // restart within that test but not into the next test.
        holder.setInitParameter("preferencesDir", dir.newFolder("prefs").getPath());
        server.setHandler(context);
        server.start();
        servlet = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/NetMailServlet");
    }

    @After
    public void stop() throws Exception {
        if (host != null)
            host.close();
        // Disposing every frame keeps the windows of one test from being found by showing in the
        // next.
        for (Frame f : Frame.getFrames())
            f.dispose();
        server.stop();
        mail.stop();
    }

    /** Starts the client from a page like the one that the installer writes. */
    private NetMail startClient() throws Exception {
        File resources = new File(dir.getRoot(), "psNetMailApplet.properties");
        // The resources file is copied only on the first start, so a second start in the same test
        // reuses it.
        if (!resources.exists())
            java.nio.file.Files.copy(getClass().getResourceAsStream("/psNetMailApplet.properties"), resources.toPath());
        File page = new File(dir.getRoot(), "netmail.html");
        OutputStream out = new FileOutputStream(page);
        // The page's parameters point the applet at this test's servlet and resources file.
        out.write(("<applet code=NetMail codebase=\"" + dir.getRoot().toURI() + "\" archive=nmui.jar height=2 width=1>"
            + "<param name=servletURL value=" + servlet + "><param name=resourcesURL value=\"" + resources.toURI()
            + "\"><param name=local value=yes></applet>").getBytes());
        out.close();
        // Only one applet host is kept, so a restart closes the old one before opening the new
        // page.
        if (host != null)
            host.close();
        // The host opens the page with bob's session cookie, and join is given a ten-second limit
        // before the applet is read.
        host = AppletHost.open(page.toURI().toString(), "iPlanetDirectoryPro=bob");
        host.join(10000);
        return (NetMail) host.getApplet();
    }

    /** Runs the listener on the event thread, as a click does, and waits for it. */
    private static void press(final java.awt.event.ActionListener listener, final Object source) throws Exception {
        // invokeAndWait runs the listener on the AWT event thread and returns only when it is
        // done, so the asserts that follow see what it did there. The windows themselves are
        // passed as listeners for their own buttons.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    /** Sets the text on the event thread, as typing does, and waits for it. */
    private static void type(final TextComponent field, final String text) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    private static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls up to a hundred times, 100 ms apart, for about ten seconds in all, and returns the
        // first visible window of the type; hidden or disposed ones are skipped.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible())
                    return type.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getName());
    }

    private static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component child : c.getComponents()) {
            // A label is only checked on a Button, since the child is cast to one. With a null
            // label, the first component of the type wins, searched depth first.
            if (type.isInstance(child) && (label == null || label.equals(((Button) child).getLabel())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void choosesAPartOfAMessageAndShowsIt() throws Exception {
        NetMail client = startClient();
        // The open button shows bob's only message, and its first, unnamed part is shown at once.
        press(client.window, client.window.openButton);
        MessageWindow message = showing(MessageWindow.class);
        assertEquals(3, message.parts.length);
        assertEquals("Hello Bob", message.view.getText());
        // The label is the part's content type, file name and size in bytes. The size is taken
        // from the part itself, so the test does not depend on how the store counts bytes.
        assertEquals("text/plain notes.txt (" + message.parts[1].size + " bytes)", NetMail.partLabel(message.parts[1]));
        press(message, message.partsButton);
        PartChooserDialog chooser = showing(PartChooserDialog.class);
        Button ok = find(chooser, Button.class, "OK");
        // OK with nothing chosen in the list leaves the chooser open.
        press(chooser, ok);
        assertTrue(chooser.isVisible());
        final List list = find(chooser, List.class, null);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Index 2 is the third part, hi.html, and the view then shows its HTML source as
                // text.
                list.select(2);
            }
        });
        press(chooser, ok);
        assertFalse(chooser.isVisible());
        assertEquals("<b>hi</b>", message.view.getText());
    }

    @Test
    public void editsAndSavesTheSignature() throws Exception {
        NetMail client = startClient();
        press(client.window, client.window.signatureButton);
        SignatureWindow signature = showing(SignatureWindow.class);
        assertEquals("", signature.signature);
        press(signature, signature.editButton);
        TextEditDialog editor = showing(TextEditDialog.class);
        // Eleven lines are rejected, and so is a single line of 81 characters. Each shows an error
        // dialog, which the test closes, and the editor stays open with the signature unchanged.
        String eleven = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11";
        type(editor.textArea, eleven);
        press(editor, editor.okButton);
        showing(ErrorDialog.class).dispose();
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 81; i++)
            wide.append('x');
        type(editor.textArea, wide.toString());
        press(editor, editor.okButton);
        showing(ErrorDialog.class).dispose();
        assertTrue(editor.isDisplayable());
        assertEquals("", signature.signature);
        // Two lines, the second 80 characters wide, are accepted: the editor closes and the window
        // takes the text.
        String valid = "Bob\n" + wide.substring(1);
        type(editor.textArea, valid);
        press(editor, editor.okButton);
        assertFalse(editor.isDisplayable());
        assertEquals(valid, signature.signature);
        press(signature, signature.saveButton);
        // Saving reports in the status line, and the loop waits up to five seconds for any text
        // there before the client restarts.
        for (int i = 0; i < 50 && client.window.status.getText().length() == 0; i++)
            Thread.sleep(100);

        client = startClient();
        press(client.window, client.window.signatureButton);
        // The old signature window can still be showing, so the loop waits for a different one,
        // which shows the signature loaded anew from the saved preferences.
        for (int i = 0; i < 50 && showing(SignatureWindow.class) == signature; i++)
            Thread.sleep(100);
        assertEquals(valid, showing(SignatureWindow.class).signature);
    }

    /** Records what a request reports. */
    static class Recorder implements Controller, Requestor {
        /**
         * The list is synchronized because the request runs on its own thread after start, apart
         * from the test thread that reads the list.
         */
        final java.util.List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void responseStarted(Request request, int length) {
            events.add("started");
        }

        public void responseFinished(Request request, int status) {
            events.add("finished " + status);
        }

        public void asyncResponse(int opId, Serializable[] results) {
            events.add("async " + opId);
        }

        public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] results) {
            // Each completed op is written as its id, the simple class name of its first result
            // and the count of results, so three results starting with a MessagePart read as
            // MessagePart3 after the id.
            events.add(opId + ":" + (results.length > 0 ? results[0].getClass().getSimpleName() : "") + results.length);
        }
    }

    private static String run(URL url, int[] ops) throws Exception {
        // The default cookie handler is JVM-wide: it sends bob's session cookie with every request
        // and ignores any cookies that replies set.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, java.util.List<String>> get(java.net.URI uri, Map<String, java.util.List<String>> h) {
                return Collections.singletonMap("Cookie", Collections.singletonList("iPlanetDirectoryPro=bob"));
            }

            public void put(java.net.URI uri, Map<String, java.util.List<String>> h) {
            }
        });
        Recorder recorder = new Recorder();
        DataRequest request = new DataRequest(recorder, url);
        // Reading a message takes message number 1, saving takes a fresh Preferences, and every
        // other op, known or not, takes an empty array.
        for (int op : ops)
            request.startOp(recorder, op, op == Request.READ_MESSAGE ? (Serializable) Integer.valueOf(1)
                : op == Request.SAVE_PREFERENCES ? new Preferences() : new Serializable[0]);
        request.start();
        // join is given ten seconds, and the events are read after it in the order the callbacks
        // came.
        request.join(10000);
        return recorder.events.toString();
    }

    @Test
    public void eachReplyGoesToItsOpInOrder() throws Exception {
        // A good reply gives started, then one event per op in the order the ops were started,
        // then finished with status 0.
        assertEquals("[started, 3:MessagePart3, 1:Preferences1, 2:0, finished 0]",
            run(servlet, new int[] {Request.READ_MESSAGE, Request.LOAD_PREFERENCES, Request.SAVE_PREFERENCES}));
        // An unknown op, and a URL with no servlet behind it, each end in FAILED alone, with no
        // started event.
        assertEquals("[finished " + DataRequest.FAILED + "]", run(servlet, new int[] {99}));
        assertEquals("[finished " + DataRequest.FAILED + "]", run(new URL("file:/no-servlet"), new int[] {1}));
    }

    @Test
    public void aTimeOutOrAnUnknownReplyEndsTheRequest() throws Exception {
        // A JDK HTTP server on a free port answers every path with status 200, no body and a
        // content type chosen by the path.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getResponseHeaders().add("Content-Type",
                    ex.getRequestURI().getPath().equals("/timeout") ? "application/x-netmail-timeout" : "text/html");
                // A length of -1 sends the headers with no body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        other.start();
        try {
            String base = "http://127.0.0.1:" + other.getAddress().getPort();
            // The time-out content type ends the request with TIMEOUT. An HTML page, which the
            // request does not know as a reply, ends it with BADRESPONSE.
            assertEquals("[finished " + DataRequest.TIMEOUT + "]", run(new URL(base + "/timeout"), new int[] {1}));
            assertEquals("[finished " + DataRequest.BADRESPONSE + "]", run(new URL(base + "/page"), new int[] {1}));
        } finally {
            other.stop(0);
        }
    }
}
