/*
 * Shows a fixed help text in a modeless, non-resizable dialog: a read-only 8-row, 40-column text
 * area above an ok button, inside a titled panel. Every string except the button label comes from
 * ProxyletConfig messages. The ok button is the only action source handled, and it just hides the
 * dialog.
 */
package com.sun.portal.proxylet.applet;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import unnamed.ProxyletConfig;

public class HelpDialog extends JDialog implements ActionListener {

	private GridBagConstraints layoutConstraints;
	private JPanel panel;
	private JButton okButton;
	private JTextArea helpText;
	
	public HelpDialog(Frame parent) {
		super(parent, ProxyletConfig.getMessage("pihd.1"));
	
		setResizable(false);
	
		panel = new JPanel(); 
		layoutConstraints = new GridBagConstraints();
		helpText = new JTextArea(ProxyletConfig.getMessage("pihd.3"), 8, 40);
		helpText.setEditable(false);
		
		getContentPane().setLayout(new GridBagLayout());
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder(ProxyletConfig.getMessage("pihd.2")));
				
		layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		panel.add(helpText, layoutConstraints);

		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 1;
		layoutConstraints.anchor = GridBagConstraints.CENTER;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.insets = new Insets(10,0,0,10);
		layoutConstraints.ipadx = 30;
		okButton = new JButton("ok");
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		panel.add(okButton, layoutConstraints);

		// GridBagLayout copies the constraints on each add, so reusing the object is allowed.
		// However, fill NONE and ipadx 30 set for the button carry over, so the panel also gets 30
		// extra pixels of width.
		layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;		
		layoutConstraints.weightx = 1;
		layoutConstraints.weighty = 1;
		layoutConstraints.gridheight = 5;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.insets = new Insets(5,0,0,0);
		getContentPane().add(panel, layoutConstraints);

		pack();
		okButton.requestFocus();

	   	Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
   		Point p = new Point();
   		// Places the top-left corner a quarter of the way across and down the screen, e.g. at
   		// (480, 270) on a 1920x1080 screen.
   		p.x = dm.width/4;
	   	p.y = dm.height/4;
   		setLocation(p);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			setVisible(false);
		}
	}
}
