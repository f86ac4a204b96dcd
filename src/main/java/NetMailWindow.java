/*
 * Builds the client's main frame: a number field with Open, a Signature button, and a status
 * label, on a three-column grid. Each button sends one op to the servlet through send, which makes
 * a fresh DataRequest for that op. The replies arrive in opCompleted. A read message opens a
 * MessageWindow, and loaded preferences open a SignatureWindow. The status label is public to the
 * package, so a SignatureWindow writes its save message there.
 */
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Requestor;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;

/**
 * The client's window: opens a message of the inbox by its number, and the signature.
 */
class NetMailWindow extends Frame implements ActionListener, Requestor {
    NetMail applet;
    /**
     * Starts at 1, so Open works without typing; the text is parsed only when Open is pressed.
     */
    TextField number = new TextField("1", 6);
    Button openButton, signatureButton;
    Label status = new Label("", Label.LEFT);

    NetMailWindow(NetMail applet) {
        super(NetMail.getString("nm.title"));
        this.applet = applet;
        setLayout(new GridBagLayout());
        setFont(NetMail.dialogFont);
        NetMail.addComponent(this, new Label(NetMail.getString("nm.number")), null, 0, 0, 1, 1, GridBagConstraints.NONE, 10, 0, 0);
        NetMail.addComponent(this, number, null, 1, 0, 1, 1, GridBagConstraints.NONE, 10, 0, 0);
        NetMail.addComponent(this, openButton = new Button(NetMail.getString("nm.open")), null, 2, 0, 1, 1, GridBagConstraints.NONE, 10, 0, 0);
        // gridwidth 3 lets the Signature button, and the status label below it, span all three
        // columns of the number row.
        NetMail.addComponent(this, signatureButton = new Button(NetMail.getString("nm.signature")), null, 0, 1, 3, 1, GridBagConstraints.NONE, 10, 0, 0);
        NetMail.addComponent(this, status, null, 0, 2, 3, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        openButton.addActionListener(this);
        signatureButton.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        setSize(420, 160);
        setVisible(true);
    }

    /** Sends one op to the servlet on a request of its own. */
    void send(Requestor requestor, int opId, Serializable arg) {
        DataRequest request = new DataRequest(applet, applet.servletURL);
        request.startOp(requestor, opId, arg);
        request.start();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == openButton) {
            try {
                // trim lets spaces around the number through. Empty or non-integer text makes
                // Integer.valueOf throw NumberFormatException, so an error box is shown and
                // nothing is sent.
                send(this, Request.READ_MESSAGE, Integer.valueOf(number.getText().trim()));
            } catch (NumberFormatException ex) {
                ErrorDialog.showError(this, NetMail.getString("nm.badnumber"), null);
            }
        } else {
            // Any source other than Open is the Signature button. Its op needs no arguments, so an
            // empty array is sent.
            send(this, Request.LOAD_PREFERENCES, new Serializable[0]);
        }
    }

    public void opCompleted(Controller controller, int opId, Serializable[] args, Serializable[] results) {
        if (opId == Request.READ_MESSAGE) {
            // results is typed Serializable[], which cannot be cast to MessagePart[]. Its elements
            // are copied into a typed array instead. arraycopy throws ArrayStoreException if an
            // element is not a MessagePart.
            MessagePart[] parts = new MessagePart[results.length];
            System.arraycopy(results, 0, parts, 0, results.length);
            // args[0] is the Integer that Open sent, so the title shows the number the user asked
            // for.
            new MessageWindow(((Integer) args[0]).intValue(), parts);
        } else if (opId == Request.LOAD_PREFERENCES) {
            // The servlet answers LOAD_PREFERENCES with a single Preferences as its only result.
            new SignatureWindow(this, (Preferences) results[0]);
        }
    }
}
