/*
 * Tests DownloadMgr by writing a page that points the applet at a local port, opening that page in
 * an AppletHost, and reading System.out, where the host prints the applet's JavaScript calls as
 * "JSObject.call" lines. When nothing listens on the port, DownloadMgr shows a
 * ProxySettingsDialog. The tests find that dialog among the visible windows and wait until a
 * thread blocks in ProxySettingsDialog.awaitClose. They then drive its controls and join the host.
 * The choices made in the dialog are read back from ProxyletConfig's static settings.
 */
package com.sun.portal.proxylet.applet;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import browser.AppletHost;
import unnamed.ProxyConnectionTest;
import unnamed.ProxyletConfig;

/** By name: the user's proxy choice stands for the tests after it, as in one browser. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadMgrTest {

    /**
     * Each test gets a fresh folder, so the fixed file names below never clash.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private AppletHost host;

    @Before
    public void capture() {
        stdout = System.out;
        // Autoflush puts each println in the buffer before the test reads it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void release() {
        System.setOut(stdout);
        // host stays null when a test fails before open.
        if (host != null)
            host.close();
    }

    /** The page of DownloadMgr with the server at this port. */
    private void open(int serverPort) throws Exception {
        File page = dir.newFile("download.html");
        FileOutputStream f = new FileOutputStream(page);
        // DEBUGLEVEL 1 makes the applet print the debug lines that some tests search for, such as
        // the auto-config URL.
        f.write(("<html><body><applet code=\"com.sun.portal.proxylet.applet.DownloadMgr.class\" name=downapp>"
            + "<param name=SERVERHOST value=127.0.0.1><param name=ServerPort value=" + serverPort + ">"
            + "<param name=DEBUGLEVEL value=1></applet></body></html>").getBytes());
        f.close();
        host = AppletHost.open(page.toURI().toString(), null);
    }

    /**
     * Binds an ephemeral port and closes it at once, so most likely nothing listens there when the
     * applet tries to connect.
     */
    private static int closedPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    /**
     * Polls up to 100 times, 100 ms apart, which is about 10 seconds, for a visible window of the
     * type. If none appears it fails with an AssertionError.
     */
    private static <T extends Window> T window(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isVisible())
                    return type.cast(w);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns only once some thread is WAITING with ProxySettingsDialog.awaitClose on its stack.
     * This ensures the clicks that follow reach a DownloadMgr already blocked on the dialog's
     * answer.
     */
    private ProxySettingsDialog settingsDialog() throws Exception {
        ProxySettingsDialog dialog = window(ProxySettingsDialog.class);
        for (int i = 0; i < 100; i++) { // until DownloadMgr waits on the dialog
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                if (t.getKey().getState() == Thread.State.WAITING
                    && Arrays.toString(t.getValue()).contains("ProxySettingsDialog.awaitClose"))
                    return dialog;
            Thread.sleep(100);
        }
        throw new AssertionError("DownloadMgr does not wait on the dialog");
    }

    /**
     * Depth-first search through nested containers for a button with this action command. Returns
     * null if there is none.
     */
    private static JButton button(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && command.equals(((JButton) child).getActionCommand()))
                return (JButton) child;
            if (child instanceof Container) {
                JButton b = button((Container) child, command);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void aReachableServerLoadsTheScriptThenTheApplet() throws Exception {
        // The socket listens but never accepts. A connect still succeeds through the backlog, so
        // the server counts as reachable.
        ServerSocket server = new ServerSocket(0);
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "17"); // a first release, with no minor number
        try {
            open(server.getLocalPort());
            host.join(10000);
        } finally {
            // Restored in finally, so a failure cannot leak the fake version into later tests.
            System.setProperty("java.version", version);
        }
        server.close();
        String calls = out.toString();
        int script = calls.indexOf("JSObject.call loadsignedscript(");
        assertTrue(calls, script >= 0);
        assertTrue(calls, calls.indexOf("JSObject.call loadsignedapplet(", script) > script);
        // A reachable server with an acceptable version must not lead to a JVM download.
        assertFalse(calls, calls.contains("loadJVM"));
    }

    @Test
    public void sslProxySettingsAreKeptEvenWithABadPort() throws Exception {
        open(closedPort());
        ProxySettingsDialog dialog = settingsDialog();
        // Each radio sets which fields can be edited. Direct locks the host, auto-config opens
        // only its URL field, and SSL proxy opens both host and config URL.
        dialog.directRadio.doClick();
        assertFalse(dialog.hostField.isEditable());
        dialog.autoConfigRadio.doClick();
        assertTrue(dialog.autoConfigUrlField.isEditable());
        assertFalse(dialog.portField.isEditable());
        dialog.sslProxyRadio.doClick();
        assertTrue(dialog.hostField.isEditable() && dialog.configUrlField.isEditable());
        dialog.hostField.setText("127.0.0.1");
        // "80x" is not a number, yet the assertion below expects it stored exactly as typed.
        dialog.portField.setText("80x");
        dialog.configUrlField.setText("http://127.0.0.1/proxy.pac");
        dialog.okButton.doClick();
        host.join(10000);
        assertEquals("127.0.0.1", ProxyletConfig.getProxyHost());
        assertEquals("80x", ProxyletConfig.getConnectionSettings().getProperty(ProxyletConfig.PROXY_PORT));
        assertEquals("http://127.0.0.1/proxy.pac", ProxyletConfig.getConnectionSettings().getProperty(ProxyletConfig.CONFIG_URL));
        // Even with that port, OK still goes on to load the applet.
        assertTrue(out.toString(), out.toString().contains("loadsignedapplet"));
    }

    @Test
    public void autoConfigKeepsItsUrl() throws Exception {
        open(closedPort());
        ProxySettingsDialog dialog = settingsDialog();
        dialog.autoConfigRadio.doClick();
        dialog.autoConfigUrlField.setText("http://127.0.0.1/auto.pac");
        dialog.okButton.doClick();
        host.join(10000);
        assertTrue(out.toString(), out.toString().contains("auto-config URL http://127.0.0.1/auto.pac"));
    }

    @Test
    public void closingTheDialogsWindowCancelsIt() throws Exception {
        open(closedPort());
        final ProxySettingsDialog dialog = settingsDialog();
        // WINDOW_CLOSING is dispatched on the event thread. invokeAndWait makes sure it has been
        // handled before the host is joined.
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
        host.join(10000);
        Component[] shown = ((DownloadMgr) host.getApplet()).getContentPane().getComponents();
        // Closing the window acts like Cancel. The applet shows only the proxy host and port
        // message and loads no script.
        assertEquals(ProxyletConfig.getMessage("proxyHostAndPortMesg"), ((JLabel) shown[0]).getText());
        assertFalse(out.toString().contains("loadsignedscript"));
    }

    @Test
    public void helpOpensAndCancelLeavesOnlyTheMessage() throws Exception {
        open(closedPort());
        ProxySettingsDialog dialog = settingsDialog();
        dialog.helpButton.doClick();
        HelpDialog help = window(HelpDialog.class);
        // The help dialog's OK button is found by its action command, because the dialog exposes
        // no field for it.
        button(help.getContentPane(), "OK").doClick();
        assertFalse(help.isVisible());
        dialog.cancelButton.doClick();
        host.join(10000);
        Component[] shown = ((DownloadMgr) host.getApplet()).getContentPane().getComponents();
        assertEquals(1, shown.length);
        assertEquals(ProxyletConfig.getMessage("proxyHostAndPortMesg"), ((JLabel) shown[0]).getText());
        // Having children is not enough: the label must be showing and have a width, meaning it
        // was actually laid out.
        assertTrue("the message is laid out", shown[0].isShowing() && shown[0].getWidth() > 0);
        assertFalse(out.toString().contains("loadsignedscript"));
    }

    @Test
    public void theChosenSslProxyCarriesTheProxylet() throws Exception {
        StringBuffer request = new StringBuffer();
        // The fake proxy answers with this status line and records what it receives in request.
        ServerSocket proxy = ProxyConnectionTest.proxy("HTTP/1.0 200 Connection established", request);
        int server = closedPort(); // reached through the proxy alone
        open(server);
        ProxySettingsDialog dialog = settingsDialog();
        dialog.sslProxyRadio.doClick();
        dialog.hostField.setText("127.0.0.1");
        dialog.portField.setText("" + proxy.getLocalPort());
        dialog.okButton.doClick();
        host.join(10000);
        // DownloadMgr is closed first. The proxy choice stays in ProxyletConfig for the proxylet
        // opened on a new page.
        host.close();
        int listenPort = ProxyletAppletTest.freePort();
        host = ProxyletAppletTest.openProxylet(dir.newFile("proxylet.html"), "" + server, listenPort);
        // Nothing listens at the server port, so any answer must come by way of the proxy.
        assertEquals("hello", ProxyletAppletTest.exchange(listenPort, "hello"));
        // The proxylet asked the proxy to CONNECT to the server's port.
        assertTrue(request.toString(), request.toString().startsWith("CONNECT 127.0.0.1:" + server + " "));
        proxy.close();
    }
}
