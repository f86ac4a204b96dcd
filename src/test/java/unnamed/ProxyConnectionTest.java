/*
 * Tests that ConnectionFactory builds a ProxyConnection that tunnels through a proxy set by host
 * and port, fails when the tunnel is refused, and connects directly when the host setting is
 * blank. A fake proxy on a free local port records each request line the client sends, answers
 * with a chosen status, then echoes every byte back. A write followed by a read therefore checks
 * that the tunnel carries data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class ProxyConnectionTest {

    /** An SSL proxy that answers CONNECT with the status given, then echoes. */
    public static ServerSocket proxy(final String status, final StringBuffer request) throws Exception {
        // Port 0 lets the system pick a free port, which callers read with getLocalPort.
        final ServerSocket proxy = new ServerSocket(0);
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = proxy.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads header lines up to the blank line that ends the CONNECT request,
                    // keeping each with a trailing '|'.
                    for (String line = in.readLine(); line.length() > 0; line = in.readLine())
                        request.append(line).append('|');
                    OutputStream out = s.getOutputStream();
                    // The status line, one header and a blank line make up the reply the client
                    // reads before the tunnel opens.
                    out.write((status + "\r\nProxy-Agent: test\r\n\r\n").getBytes());
                    for (int c = in.read(); c != -1; c = in.read())
                        out.write(c);
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        // As a daemon, a proxy thread still blocked in accept does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return proxy;
    }

    private static ProxyConnection throughProxy(int port) {
        Properties settings = new Properties();
        settings.setProperty(ProxyletConfig.PROXY_HOST, "127.0.0.1");
        settings.setProperty(ProxyletConfig.PROXY_PORT, "" + port);
        return ConnectionFactory.create(settings);
    }

    @Test
    public void tunnelsThroughTheSslProxyWithConnect() throws Exception {
        StringBuffer request = new StringBuffer();
        ServerSocket proxy = proxy("HTTP/1.0 200 Connection established", request);
        ProxyConnection c = throughProxy(proxy.getLocalPort());
        c.connect("gateway.test", 443, "Basic dTpw");
        // The proxy replies only after reading every request line, so once connect returns,
        // request is complete.
        assertEquals("CONNECT gateway.test:443 HTTP/1.0|Proxy-Authorization: Basic dTpw|", request.toString());
        c.getOutputStream().write('x');
        assertEquals('x', c.getInputStream().read());
        c.close();
        proxy.close();
    }

    @Test
    public void aRefusedTunnelFails() throws Exception {
        ServerSocket proxy = proxy("HTTP/1.0 403 Forbidden", new StringBuffer());
        try {
            throughProxy(proxy.getLocalPort()).connect("gateway.test", 443, null);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("403"));
        }
        proxy.close();
    }

    @Test
    public void withoutAProxyTheConnectionIsDirect() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Properties settings = new Properties();
        // A host of only a space still selects the direct path, as this test relies on.
        settings.setProperty(ProxyletConfig.PROXY_HOST, " ");
        ProxyConnection c = ConnectionFactory.create(settings);
        c.connect("127.0.0.1", server.getLocalPort(), null);
        Socket accepted = server.accept();
        c.getOutputStream().write('y');
        assertEquals('y', accepted.getInputStream().read());
        c.close();
        server.close();
        assertEquals(0, ProxyletConfig.toPort("80x"));
    }
}
