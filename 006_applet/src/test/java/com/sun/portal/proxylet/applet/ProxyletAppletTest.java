package com.sun.portal.proxylet.applet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import browser.AppletHost;

public class ProxyletAppletTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A server that answers each line with the line in capitals. */
    private static ServerSocket upperCaseServer() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    for (int c = in.read(); c != -1; c = in.read())
                        out.write(Character.toUpperCase((char) c));
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void relaysToTheServerAndCloseStopsEverything() throws Exception {
        ServerSocket server = upperCaseServer();
        ServerSocket free = new ServerSocket(0);
        int listenPort = free.getLocalPort();
        free.close();
        File page = dir.newFile("proxylet.html");
        FileOutputStream f = new FileOutputStream(page);
        f.write(("<applet code=com.sun.portal.proxylet.applet.ProxyletApplet width=500 height=300>"
            + "<param name=serverhost value=127.0.0.1><param name=serverport value=" + server.getLocalPort() + ">"
            + "<param name=listenport value=" + listenPort + "></applet>").getBytes());
        f.close();
        ByteArrayOutputStream calls = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(calls, true));
        try {
            AppletHost host = AppletHost.open(page.toURI().toString(), null);
            host.join(20000);
            ProxyletApplet applet = (ProxyletApplet) host.getApplet();
            assertTrue(applet.infoArea.getText(), applet.infoArea.getText().contains("port " + listenPort));
            assertTrue(calls.toString().contains("JSObject.call completeAppletLoading()"));

            Socket client = new Socket("127.0.0.1", listenPort);
            client.getOutputStream().write("hello".getBytes());
            byte[] answer = new byte[5];
            InputStream in = client.getInputStream();
            for (int n = 0; n < 5; )
                n += in.read(answer, n, 5 - n);
            assertEquals("HELLO", new String(answer));
            client.close();

            applet.closeButton.doClick();
            String after = calls.toString();
            int reset = after.indexOf("resetProxysetting()");
            assertTrue(after, reset >= 0 && after.indexOf("logout()") > reset
                && after.indexOf("closeAppletWindow()") > after.indexOf("logout()"));
            try {
                new Socket("127.0.0.1", listenPort).close();
                fail("the proxy service still listens");
            } catch (ConnectException e) {
            }
            host.close();
        } finally {
            System.setOut(stdout);
            server.close();
        }
    }
}
