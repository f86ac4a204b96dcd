/*
 * Shows a non-modal error box owned by a frame: one message label above a centred OK button.
 * showError builds it, and the constructor lays it out, places it and shows it at once. OK and the
 * close box both dispose it, then raise the given dialog when there is one.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The error box: a message and OK, which closes it and brings back the dialog it is about. */
class ErrorDialog extends Dialog implements ActionListener {
    private final Dialog about;

    private ErrorDialog(Frame owner, String message, Dialog about) {
        // false makes the box non-modal, so the owner and any other dialog keep taking input while
        // it is open.
        super(owner, NetMail.getString("err.title"), false);
        this.about = about;
        setLayout(new GridBagLayout());
        setFont(NetMail.dialogFont);
        // 10 is the value of GridBagConstraints.CENTER, the anchor used for both rows.
        NetMail.addComponent(this, new Label(message), null, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        Button ok = new Button(NetMail.getString("ok"));
        ok.addActionListener(this);
        buttonPanel.add(ok);
        NetMail.addComponent(this, buttonPanel, null, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // actionPerformed ignores its event, so passing null makes closing the box act
                // exactly like OK.
                actionPerformed(null);
            }
        });
        setLocation(180, 240);
        pack();
        setVisible(true);
    }

    /** Shows the message; dialog, when not null, comes back to front on OK. */
    static ErrorDialog showError(Frame owner, String message, Dialog dialog) {
        return new ErrorDialog(owner, message, dialog);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
        if (about != null) {
            about.toFront();
        }
    }
}
