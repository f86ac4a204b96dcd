/*
 * Non-modal dialog that lists a message's parts by label so the user can pick one to show. The
 * constructor fills the list in the same order as the parts array, lays out a label, the list and
 * two buttons, then shows itself. OK, or an action on the list, passes the part at the selected
 * index to the owner's showPart and hides the dialog. Cancel and the window's close box only hide
 * it.
 */
import com.sun.portal.netmail.protocol.MessagePart;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class PartChooserDialog extends Dialog implements WindowListener, ActionListener {

    private List list;
    private Button okButton;
    private Button cancelButton;
    private MessagePart[] parts;
    MessageWindow owner;

    public void windowClosed(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        if (target == cancelButton) {
            setVisible(false);
	    return;
        }
        // An AWT List fires an action event on a double-click or Enter, so that picks the item
        // just as OK does.
        if (target == okButton || target == list) {
            int index = list.getSelectedIndex();
            // Nothing is selected, so the dialog stays open and focus goes back to the list.
            if (index < 0) {
                list.requestFocus();
		return;
            }
            // List rows were added in parts order, so the row index is also the array index.
            owner.showPart(parts[index]);
            setVisible(false);
            return;
        }
    }

    public void windowDeiconified(WindowEvent e) {
    }

    PartChooserDialog(MessageWindow parent, MessagePart[] parts) {
        super(parent, NetMail.getString("sa.a"), false);
        owner = parent;
        this.parts = parts;
        setLayout(new GridBagLayout());
        setFont(NetMail.dialogFont);
        addWindowListener(this);
        // Five visible rows and single selection, so getSelectedIndex returns the one choice.
        list = new List(5, false);
        list.addActionListener(this);
        for (int i = 0; i < parts.length; i++) {
            list.addItem(NetMail.partLabel(parts[i]));
        }
        // The spaces pad the label, which widens the packed dialog.
        NetMail.addComponent(this, new Label("                    " + NetMail.getString("sa.b") + "                     "), 
	    null, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        NetMail.addComponent(this, list, null,  0, 1, 1, 2, GridBagConstraints.BOTH, 10, 1.0, 1.0);

        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        okButton = new Button(NetMail.getString("ok"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new Button(NetMail.getString("cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        NetMail.addComponent(this, buttonPanel, null, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);

        setLocation(150, 150);
        pack();
        setVisible(true);
    }

    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }
}
