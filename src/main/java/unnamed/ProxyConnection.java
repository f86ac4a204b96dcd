package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A socket to a host and port, direct or through an SSL proxy, which HTTP CONNECT asks to open
 * the tunnel.
 */
public class ProxyConnection {

    private String proxyHost;
    private int proxyPort;
    private Socket socket = null;

    ProxyConnection(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * @param proxyAuthorization the Proxy-Authorization header for the SSL proxy, or null.
     */
    public void connect(String host, int port, String proxyAuthorization) throws IOException {
        // Without an SSL proxy the socket goes straight to host and port, with no CONNECT.
        if (proxyHost == null) {
            socket = new Socket(host, port);
            return;
        }
        socket = new Socket(proxyHost, proxyPort);
        OutputStream out = socket.getOutputStream();
        String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n"
            + (proxyAuthorization != null ? "Proxy-Authorization: " + proxyAuthorization + "\r\n" : "")
            + "\r\n";
        // ISO-8859-1 writes each character as one byte.
        out.write(request.getBytes("ISO-8859-1"));
        out.flush();
        String status = readLine();
        // Skips the proxy's header lines up to the blank one, so they are not read as tunnelled
        // data.
        for (String line = status; line.length() > 0; line = readLine())
            ;
        // Success needs a status such as "HTTP/1.0 200 Connection established". Any other answer
        // closes the socket.
        if (!status.startsWith("HTTP/") || status.indexOf(" 200") == -1) {
            close();
            throw new IOException("the SSL proxy refused the tunnel: " + status);
        }
    }

    /** A line of the proxy's answer, read byte by byte so no tunnelled data is taken. */
    private String readLine() throws IOException {
        InputStream in = socket.getInputStream();
        StringBuffer line = new StringBuffer();
        // Accepts lines ending in \r\n or \n. Every \r is dropped.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1)
                throw new IOException("the SSL proxy closed the connection");
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }
}
