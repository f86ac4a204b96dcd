/*
 * Shows the user's signature from loaded preferences in a read-only text area, with Edit and Save
 * buttons. The signature field is the working copy. Edit opens a TextEditDialog given the owner
 * and this window, and each activation of the window refreshes the area from that field. Save
 * copies the field into the Preferences and sends them through the owner's send. When the reply
 * arrives, opCompleted writes the saved message to the owner's status label.
 */
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Requestor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;

/**
 * The signature window: shows the signature, which Edit changes through the signature dialog
 * and Save stores with the user's preferences on the servlet.
 */
class SignatureWindow extends Frame implements ActionListener, Requestor {
    String signature;
    Preferences prefs;
    NetMailWindow owner;
    TextArea view = new TextArea(10, 81);
    Button editButton, saveButton;

    SignatureWindow(NetMailWindow owner, Preferences prefs) {
        super(NetMail.getString("sig.title"));
        this.owner = owner;
        this.prefs = prefs;
        // Kept apart from prefs.signature until Save, so the Preferences keep the loaded text
        // until then.
        signature = prefs.signature;
        setFont(NetMail.dialogFont);
        view.setFont(NetMail.monospacedFont);
        view.setEditable(false);
        view.setText(signature);
        add(view, BorderLayout.CENTER);
        Panel buttons = new Panel();
        buttons.add(editButton = new Button(NetMail.getString("sig.edit")));
        buttons.add(saveButton = new Button(NetMail.getString("sig.save")));
        editButton.addActionListener(this);
        saveButton.addActionListener(this);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            // the signature dialog brings this window back with a new signature
            public void windowActivated(WindowEvent e) {
                view.setText(signature);
            }

            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == editButton) {
            new TextEditDialog(owner, this);
        } else {
            // Redraws the area from the field first, so it shows exactly the text being stored.
            view.setText(signature);
            prefs.signature = signature;
            owner.send(this, Request.SAVE_PREFERENCES, prefs);
        }
    }

    public void opCompleted(Controller controller, int opId, Serializable[] args, Serializable[] results) {
        // This window only ever sends SAVE_PREFERENCES, so any completed op is a save and opId is
        // not checked.
        owner.status.setText(NetMail.getString("sig.saved"));
    }
}
