import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.Request;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The NetMail client applet, started by the netmail.html that the installer writes. Its params:
 * servletURL, resourcesURL (the client's strings), local (yes when it runs from the local disk),
 * and context, helpURL, cachepath. It opens the client's window and reports the servlet's replies.
 */
public class NetMail extends Applet implements Controller {
    static Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
    static Font monospacedFont = new Font("Monospaced", Font.PLAIN, 12);
    static ResourceBundle resources = null;

    URL servletURL;
    NetMailWindow window;

    public void init() {
        try {
            // A failure is only printed. Every later getString depends on resources having loaded
            // here.
            servletURL = new URL(getDocumentBase(), getParameter("servletURL"));
            InputStream in = new URL(getDocumentBase(), getParameter("resourcesURL")).openStream();
            resources = new PropertyResourceBundle(in);
            in.close();
        } catch (IOException e) {
            System.out.println("NetMail: cannot start: " + e);
        }
        // The flag is static, so it applies to every DataRequest in this VM.
        DataRequest.local = "yes".equals(getParameter("local"));
    }

    public void start() {
        // A new window opens when there is none or it was disposed, so restarting the applet
        // brings it back.
        if (window == null || !window.isDisplayable()) {
            window = new NetMailWindow(this);
        }
    }

    public static String getString(String key) {
        return resources.getString(key);
    }

    /** Adds component to container with these GridBagLayout constraints. */
    static void addComponent(Container container, Component component, Insets insets, int gridx, int gridy,
            int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weightx;
        c.weighty = weighty;
        if (insets != null) {
            c.insets = insets;
        }
        container.add(component, c);
    }

    /** A part's label: its content type, then its name and size. */
    static String partLabel(MessagePart part) {
        // For example, "text/plain a.txt (120 bytes)", with the last word taken from the
        // resources.
        return part.contentType + (part.name != null ? " " + part.name : "") + " (" + part.size + " "
            + getString("bytes") + ")";
    }

    public void responseStarted(Request request, int length) {
        showStatus(getString("nm.loading"));
    }

    public void responseFinished(Request request, int status) {
        // Each failing status needs its own key. For example, FAILED needs "nm.failed3".
        if (status != DataRequest.SUCCESS && window != null) {
            ErrorDialog.showError(window, getString("nm.failed" + status), null);
        }
    }

    /**
     * Async replies are ignored.
     */
    public void asyncResponse(int opId, Serializable[] results) {
    }
}
