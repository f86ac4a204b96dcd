package unnamed;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The local proxy service: listens on the listen port of this machine and relays each client
 * connection to the server over a ProxyConnection, both ways, until either side closes.
 */
public class ProxyService implements Runnable {

    private ServerSocket listener = null;
    private Applet applet;

    ProxyService() {
    }

    public synchronized void start(Applet applet) throws IOException {
        this.applet = applet;
        // A second start only changes the applet that status messages go to. The running listener
        // is kept.
        if (listener != null)
            return;
        // Bound to the loopback address, so only programs on this machine can connect. A
        // LISTENPORT that is 0 or unreadable lets the system pick a free port.
        listener = new ServerSocket(ProxyletConfig.getListenPort(), 50, InetAddress.getByName("127.0.0.1"));
        Thread accepter = new Thread(this, "proxylet");
        // A daemon thread does not keep the runtime alive.
        accepter.setDaemon(true);
        accepter.start();
    }

    public synchronized void stop() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) {
        }
        listener = null;
    }

    public void run() {
        // Kept in a local because stop sets the field to null and a later start makes a new
        // listener. The check below uses this to tell the two apart.
        ServerSocket serverSocket = listener;
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                synchronized (this) {
                    // stopped: the closing listener may still take one connection, which is not relayed
                    if (listener != serverSocket) {
                        client.close();
                        return;
                    }
                }
                final ProxyConnection server = ConnectionFactory.create(ProxyletConfig.getConnectionSettings());
                InputStream fromClient, fromServer;
                OutputStream toClient, toServer;
                try {
                    server.connect(ProxyletConfig.getServerHost(), ProxyletConfig.getServerPort(), null);
                    fromClient = client.getInputStream();
                    toClient = client.getOutputStream();
                    fromServer = server.getInputStream();
                    toServer = server.getOutputStream();
                } catch (IOException e) {
                    // one client's failure ends that client only
                    applet.showStatus("proxylet: " + e.getMessage());
                    client.close();
                    server.close();
                    continue;
                }
                // One relay runs per direction. The first to end closes both sockets, which ends
                // the other.
                relay(fromClient, toServer, client, server);
                relay(fromServer, toClient, client, server);
            }
        } catch (IOException e) {
            // Reached when stop closes the listener and accept throws.
            DebugLog.println("proxy service stopped: " + e.getMessage());
        }
    }

    /** Copies in to out on a thread of its own; at the end of either, both sides are closed. */
    private void relay(final InputStream in, final OutputStream out, final Socket client, final ProxyConnection server) {
        Thread copier = new Thread("proxylet relay") {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                }
                try {
                    client.close();
                } catch (IOException e) {
                }
                server.close();
            }
        };
        copier.setDaemon(true);
        copier.start();
    }
}
