/*
 * Opens a read-only frame, titled with the message number, that shows one part of a mail message
 * in a monospaced text area. The first part appears at once; with an empty array the area stays
 * blank. Parts opens a PartChooserDialog over the same array and this window.
 */
import com.sun.portal.netmail.protocol.MessagePart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The message window: shows one part of a message; Parts chooses another. */
class MessageWindow extends Frame implements ActionListener {
    MessagePart[] parts;
    TextArea view = new TextArea(20, 80);
    Button partsButton;

    MessageWindow(int number, MessagePart[] parts) {
        super(NetMail.getString("msg.title") + " " + number);
        this.parts = parts;
        setFont(NetMail.dialogFont);
        view.setFont(NetMail.monospacedFont);
        view.setEditable(false);
        add(view, BorderLayout.CENTER);
        Panel buttons = new Panel();
        partsButton = new Button(NetMail.getString("msg.parts"));
        partsButton.addActionListener(this);
        buttons.add(partsButton);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // Without this guard a message with no parts would throw on parts[0].
        if (parts.length > 0) {
            showPart(parts[0]);
        }
        pack();
        setVisible(true);
    }

    /** Shows the part: its text, or what it is. */
    void showPart(MessagePart part) {
        // Non-text parts have null text, so their label (content type, name and size) is shown
        // instead.
        view.setText(part.text != null ? part.text : NetMail.partLabel(part));
    }

    public void actionPerformed(ActionEvent e) {
        new PartChooserDialog(this, parts);
    }
}
