/*
 * Non-modal dialog for editing a SignatureWindow's signature text. The constructor loads the
 * current signature into a monospaced text area and shows itself with OK and Cancel. OK checks the
 * text with validate: on an error it shows an ErrorDialog and stays open, otherwise it closes and
 * writes the text back to the target's signature field. Cancel and the close box close it without
 * saving, and every close brings the target window to the front.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

class TextEditDialog extends Dialog implements ActionListener, WindowListener {
    
    TextArea textArea;
    Button okButton, cancelButton;

    NetMailWindow owner;
    SignatureWindow target;

    TextEditDialog(NetMailWindow owner, SignatureWindow textEditor) {
        super(owner, NetMail.getString("esd.a"), false);
        this.owner = owner;
        this.target = textEditor;
        // Six rows by 81 columns; validate allows lines of up to 80 characters.
        textArea = new TextArea(6, 81);
        textArea.setFont(NetMail.monospacedFont);
        textArea.insert(textEditor.signature, 0);
        setLayout(new GridBagLayout());

        addWindowListener(this);
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton = new Button(NetMail.getString("ok")));
        okButton.addActionListener(this);
        buttonPanel.add(cancelButton = new Button(NetMail.getString("cancel")));
        cancelButton.addActionListener(this);
        NetMail.addComponent(this, new Label(NetMail.getString("esd.b")), 
	    null, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        NetMail.addComponent(this, textArea, null, 0, 1, 1, 1, 
	    GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        NetMail.addComponent(this, buttonPanel, null, 0, 2, 1, 1, 
	    GridBagConstraints.HORIZONTAL, 10, 1.0, 0);
        setLocation(100, 200);
        pack();
        // Adds 20 pixels of height beyond the packed size.
        Dimension d = getSize();
        setSize(d.width, d.height + 20);
        setVisible(true);
    }

    public void windowClosing(WindowEvent e) {
        closeDialog();
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /** Checks that the text has at most 10 lines of at most 80 characters each;
     * returns an error message, or an empty string if the text is valid.
     */
    String validate(String text) {
        // Overloads Component.validate() with a String parameter and does not override it.
        StringTokenizer st = new StringTokenizer(text, "\r\n"); // lines separated by CR and/or LF
        // StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb" counts as
        // two lines.
        if(st.countTokens() > 10) {
            return NetMail.getString("esd.c");
        }
        while(st.hasMoreTokens()) {
            if( st.nextToken().length() > 80) 
                return NetMail.getString("esd.d");
        }
        return ""; // no error
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            String error;
            // An empty string from validate means the text passed.
            if (!(error = validate(textArea.getText())).equals("")) {
                ErrorDialog.showError(owner, error, this);
            }
            else {
                closeDialog();
                target.signature = textArea.getText(); // write back to original text editor
            }
        }
        else if (e.getSource() == cancelButton) {
            closeDialog();
        }
    }

    /**
     * Brings the signature window forward, then releases this dialog.
     */
    void closeDialog() {
        target.toFront();
        dispose();
    }

    public void windowActivated(WindowEvent e) {
    }
}
