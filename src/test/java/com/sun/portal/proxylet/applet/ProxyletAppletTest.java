/*
 * Runs ProxyletApplet in an AppletHost against a local server that upper-cases what it receives.
 * The test checks that the applet relays local connections to that server. It also checks that
 * Close makes the expected JavaScript calls in order, and that ProxyService stops relaying
 * whenever it is stopped. The static helpers here are package-private, and DownloadMgrTest reuses
 * openProxylet, exchange and freePort.
 */
package com.sun.portal.proxylet.applet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import browser.AppletHost;
import unnamed.ProxyService;
import unnamed.ProxyServiceFactory;
import unnamed.ProxyletConfig;

public class ProxyletAppletTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A server that answers each of its clients with what they send in capitals. */
    static ServerSocket upperCaseServer() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with getLocalPort.
        final ServerSocket server = new ServerSocket(0);
        // Accept loop. Each client gets its own thread, so one open connection does not hold up
        // the next. The loop ends when close makes accept throw.
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread() {
                            public void run() {
                                try {
                                    InputStream in = s.getInputStream();
                                    OutputStream out = s.getOutputStream();
                                    // Echoes one byte at a time with no buffering, so an answer
                                    // flows back before the client closes its side.
                                    for (int c = in.read(); c != -1; c = in.read())
                                        out.write(Character.toUpperCase((char) c));
                                    s.close();
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                }
            }
        };
        // Daemon, so the blocked accept never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Sends text to the proxylet at this port: what comes back, or null when refused or closed unanswered. */
    static String exchange(int port, String text) throws Exception {
        Socket client;
        try {
            // A refused or reset connect counts as no answer.
            client = new Socket("127.0.0.1", port);
        } catch (SocketException refusedOrReset) {
            return null;
        }
        // After 10 seconds, reads throw SocketTimeoutException. That is not a SocketException, so
        // a silent relay fails the test instead of returning null.
        client.setSoTimeout(10000);
        try {
            client.getOutputStream().write(text.getBytes());
            // Waits for as many bytes as were sent. With ASCII "hello" that is 5 bytes, so "HELLO"
            // fills the buffer.
            byte[] answer = new byte[text.length()];
            InputStream in = client.getInputStream();
            int n = 0;
            while (n < answer.length) {
                int r = in.read(answer, n, answer.length - n);
                if (r == -1)
                    break;
                n += r;
            }
            // A partial answer is returned as received. Only no bytes at all gives null.
            return n == 0 ? null : new String(answer, 0, n);
        } catch (SocketException reset) {
            return null;
        } finally {
            client.close();
        }
    }

    /** Runs the proxylet's page for this server and listen port. */
    static AppletHost openProxylet(File page, String server, int listenPort) throws Exception {
        FileOutputStream f = new FileOutputStream(page);
        f.write(("<applet code=com.sun.portal.proxylet.applet.ProxyletApplet width=500 height=300>"
            + "<param name=serverhost value=127.0.0.1><param name=serverport value=" + server + ">"
            + "<param name=listenport value=" + listenPort + "></applet>").getBytes());
        f.close();
        AppletHost host = AppletHost.open(page.toURI().toString(), null);
        // Up to 20 seconds for the applet to finish starting.
        host.join(20000);
        return host;
    }

    /**
     * Same trick as closedPort: the port was free a moment ago and is probably still free.
     */
    static int freePort() throws Exception {
        ServerSocket free = new ServerSocket(0);
        free.close();
        return free.getLocalPort();
    }

    @Test
    public void relaysToTheServerAndCloseStopsEverything() throws Exception {
        ServerSocket server = upperCaseServer();
        int listenPort = freePort();
        ByteArrayOutputStream calls = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Captures the "JSObject.call" lines the host prints.
        System.setOut(new PrintStream(calls, true));
        try {
            AppletHost host = openProxylet(dir.newFile("proxylet.html"), "" + server.getLocalPort(), listenPort);
            ProxyletApplet applet = (ProxyletApplet) host.getApplet();
            assertTrue(applet.infoArea.getText(), applet.infoArea.getText().contains("port " + listenPort));
            assertTrue(calls.toString().contains("JSObject.call completeAppletLoading()"));

            // Two hundred opened-and-closed connections before the real one. The relay must still
            // answer after them.
            for (int i = 0; i < 200; i++) // a browser's connections that close at once
                new Socket("127.0.0.1", listenPort).close();
            assertEquals("HELLO", exchange(listenPort, "hello"));

            applet.closeButton.doClick();
            String after = calls.toString();
            int reset = after.indexOf("resetProxysetting()");
            // Close must reset the proxy setting, then log out, then close the window, in that
            // order.
            assertTrue(after, reset >= 0 && after.indexOf("logout()") > reset
                && after.indexOf("closeAppletWindow()") > after.indexOf("logout()"));
            assertNull("relayed after Close", exchange(listenPort, "late"));
            ProxyService service = ProxyServiceFactory.getService();
            // Each round binds a port no earlier round used. It is set as LISTEN_PORT before
            // start, which is where start reads it from.
            for (int i = 0; i < 20; i++) { // however the stop falls in the service's accept loop
                int port = freePort();
                ProxyletConfig.getConnectionSettings().setProperty(ProxyletConfig.LISTEN_PORT, "" + port);
                service.start(applet);
                assertEquals("HI", exchange(port, "hi"));
                service.stop();
                assertNull("relayed after stop", exchange(port, "late"));
            }
            host.close();
        } finally {
            // Restores standard output and closes the server even when an assertion fails.
            System.setOut(stdout);
            server.close();
        }
    }
}
