/*
 * Builds the proxy settings form: a mode label and three grouped radio buttons for direct, SSL
 * proxy and auto-config. Host, port and config-URL fields sit under the SSL radio, an auto-config
 * URL field sits under its radio, and OK, Cancel and Help buttons close the form. The caller's
 * ActionListener receives the button events and its ItemListener the radio changes, while public
 * fields let those listeners read the selection and the field text. setMode switches which fields
 * are editable and which labels are black or gray. awaitClose and signalClosed form a one-shot
 * handshake on this dialog's monitor, since closed is never reset.
 */
package com.sun.portal.proxylet.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import unnamed.ProxyletConfig;

public class ProxySettingsDialog extends JDialog {

	private GridBagConstraints mainConstraints;
	private GridBagConstraints subConstraints;
	private JPanel mainPanel;
	private JPanel subPanel;
	
	public JButton okButton;
	public JButton cancelButton;
	public JButton helpButton;
	
	public JRadioButton directRadio;
	public JRadioButton sslProxyRadio;
	public JRadioButton autoConfigRadio;
	private ButtonGroup modeGroup;
	private JLabel modeLabel;
	
	public JTextField hostField;
	public JTextField portField;
	public JTextField autoConfigUrlField;
	
	private JLabel hostLabel;
	private JLabel portLabel;
	private JLabel configUrlLabel;
	private JLabel configUrlHintLabel;
	public JTextField configUrlField;
	/**
	 * Set by signalClosed and read by awaitClose, both under this dialog's lock.
	 */
	private boolean closed = false;
		
	/**
	 * Pairs components and colors by index; colors must have at least as many entries as
	 * components, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void setColors(JComponent[] components, Color[] colors) {
		for (int i =0;i<components.length;i++)
			components[i].setForeground(colors[i]);
	}
	
	public ProxySettingsDialog(JFrame parent, ActionListener listener, ItemListener itemListener ) {
		super(parent, ProxyletConfig.getMessage("pid.1"));
		setResizable(false);
		mainPanel = new JPanel();
		mainConstraints = new GridBagConstraints();
		subConstraints = new GridBagConstraints();
	
		modeGroup = new ButtonGroup();
		modeLabel = new JLabel(ProxyletConfig.getMessage("pid.2"));
		directRadio = new JRadioButton(ProxyletConfig.getMessage("pid.3"));
		sslProxyRadio = new JRadioButton(ProxyletConfig.getMessage("pid.4"));
		autoConfigRadio = new JRadioButton(ProxyletConfig.getMessage("pid.9"));
		
		hostLabel = new JLabel(ProxyletConfig.getMessage("pid.5"));
		hostField = new JTextField(15);
		portLabel = new JLabel(ProxyletConfig.getMessage("pid.6"));
		portField = new JTextField(4);
		configUrlLabel = new JLabel(ProxyletConfig.getMessage("pid.7"));
		configUrlHintLabel = new JLabel(ProxyletConfig.getMessage("pid.8"));
		configUrlField = new JTextField(10);
		autoConfigUrlField = new JTextField(10);
		okButton = new JButton(ProxyletConfig.getMessage("pid.10"));
		cancelButton = new JButton(ProxyletConfig.getMessage("pid.11"));
		helpButton = new JButton(ProxyletConfig.getMessage("pid.12"));
	
		getContentPane().setLayout(new GridBagLayout());
		mainPanel.setLayout(new GridBagLayout());
		
		// The initial look and editability match what setMode(MODE_DIRECT) would set, except that
		// directRadio keeps its default foreground instead of black.
		sslProxyRadio.setForeground(Color.gray);
		autoConfigRadio.setForeground(Color.gray);
		hostLabel.setForeground(Color.gray);
		portLabel.setForeground(Color.gray);
		configUrlLabel.setForeground(Color.gray);
		configUrlHintLabel.setForeground(Color.gray);
		
		modeGroup.add(directRadio);
		modeGroup.add(sslProxyRadio);
		modeGroup.add(autoConfigRadio);
		
		// Direct is selected before the item listeners are attached, so this initial choice fires
		// no itemStateChanged.
		directRadio.setSelected(true);
	
		directRadio.addItemListener(itemListener);
		sslProxyRadio.addItemListener(itemListener);
		autoConfigRadio.addItemListener(itemListener);
		
		hostField.setEditable(false);
		portField.setEditable(false);
		configUrlField.setEditable(false);
		autoConfigUrlField.setEditable(false);

		okButton.setActionCommand("OK");
		cancelButton.setActionCommand("Cancel");
		helpButton.setActionCommand("Help");
		
		// GridBagLayout copies the constraints on each add, so one object is reused throughout;
		// any field not reset keeps its earlier value for later components.
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 0;
		mainPanel.add(modeLabel, mainConstraints);
		
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 1;
		mainPanel.add(directRadio, mainConstraints);

		mainConstraints.gridy = 2;
		mainPanel.add(sslProxyRadio, mainConstraints);
		
		// Rows of mainPanel: 0 mode label, 1 Direct, 2 SSL proxy, 3 to 4 the SSL subpanel, 6 Auto
		// config, 7 its URL panel, 8 the buttons; row 5 holds nothing.
		subPanel = new JPanel(new GridBagLayout());
		
		subConstraints.gridx = 0;
		subConstraints.gridy = 0;		
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.insets = new Insets(0,0,5,20);
		subPanel.add(hostLabel, subConstraints);
		
		subConstraints.gridx = 1;
		subPanel.add(hostField, subConstraints);
		
		// The NORTHWEST anchor set here stays on subConstraints for every later subpanel
		// component.
		subConstraints.anchor = GridBagConstraints.NORTHWEST;
		subConstraints.gridx = 2;
		subConstraints.insets = new Insets(0,5,5,20);
		subPanel.add(portLabel, subConstraints);

		subConstraints.insets = new Insets(0,0,5,0);
		subConstraints.gridx = 3;
		subConstraints.ipadx = 0;
		subPanel.add(portField, subConstraints);
		
		subConstraints.gridx = 0;
		subConstraints.gridy = 1;
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.insets = new Insets(0,0,0,20);
		subPanel.add(configUrlLabel, subConstraints);
		
		// The config URL field spans the three columns under the host field, port label and port
		// field; weightx 1 with horizontal fill lets it take any extra width.
		subConstraints.gridx = 1;
		subConstraints.weightx = 1;
		subConstraints.gridwidth = 3;
		subConstraints.insets = new Insets(0,0,0,0);
		subConstraints.fill = GridBagConstraints.HORIZONTAL;
		subPanel.add(configUrlField, subConstraints);

		// The hint label inherits these settings: three columns wide and horizontally filled, in
		// the row below the config URL field.
		subConstraints.gridx = 1;
		subConstraints.gridy = 2;
		subPanel.add(configUrlHintLabel, subConstraints);
		
		mainConstraints.gridy = 3;
		mainConstraints.weightx = 1;
		mainConstraints.gridheight = 2;
		mainConstraints.fill = GridBagConstraints.VERTICAL;
		// The left inset of 30 indents the subpanel beneath its radio button; the auto-config URL
		// panel uses the same inset.
		mainConstraints.insets = new Insets(0,30,0,5);
		mainPanel.add(subPanel, mainConstraints);

		mainConstraints.gridheight = 1;
		mainConstraints.weightx = 0;
		mainConstraints.gridy = 6;
		mainConstraints.gridx = 0;
		mainConstraints.insets = new Insets(0,0,0,0);
		mainPanel.add(autoConfigRadio, mainConstraints);
		
		// subPanel is reassigned only after the previous panel has been added to mainPanel, so
		// earlier panels stay in place.
		subPanel = new JPanel(new GridBagLayout());
		
		subConstraints.gridx = 0;
		subConstraints.gridy = 0;
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.fill = GridBagConstraints.HORIZONTAL;
		subPanel.add(autoConfigUrlField, subConstraints);
		
		mainConstraints.gridheight = 1;
		mainConstraints.weightx = 0;
		mainConstraints.gridy = 7;
		mainConstraints.gridx = 0;
		mainConstraints.insets = new Insets(0,30,0,5);
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(subPanel, mainConstraints);
		subPanel = new JPanel(new GridBagLayout());

		subConstraints.gridx = 0;
		subConstraints.gridy = 0;
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.fill = GridBagConstraints.NONE;
		subConstraints.insets = new Insets(0,0,0,10);
		
		// ipadx adds 30 pixels to OK's width; Cancel then gets 0 and Help 26.
		subConstraints.ipadx = 30;
		okButton.addActionListener(listener);
		subPanel.add(okButton, subConstraints);
		subConstraints.gridx = 1;
		subConstraints.gridy = 0;
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.ipadx = 0;
		cancelButton.addActionListener(listener);
		subPanel.add(cancelButton, subConstraints);

		subConstraints.gridx = 2;
		subConstraints.gridy = 0;
		subConstraints.gridwidth = 1;
		subConstraints.gridheight = 1;
		subConstraints.ipadx = 26;
		helpButton.addActionListener(listener);
		subPanel.add(helpButton, subConstraints);

		mainConstraints.gridheight = 1;
		mainConstraints.weightx = 0;
		mainConstraints.gridy = 8;
		mainConstraints.gridx = 0;
		mainConstraints.insets = new Insets(10,0,2,0);
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(subPanel, mainConstraints);

		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 0;		
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 1;
		mainConstraints.gridheight = 5;
		mainConstraints.gridwidth = 1;
		mainConstraints.insets = new Insets(5,5,5,5);
		getContentPane().add(mainPanel, mainConstraints);

		pack();
		okButton.requestFocus();
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Point p = new Point();
		// Places the dialog a sixth of the way across and down the screen, e.g. at (320, 180) on a
		// 1920x1080 screen.
		p.x = d.width/6;
		p.y = d.height/6;
		setLocation(p);
	}
	
	/**
	 * Blocks the caller on this dialog's monitor until signalClosed, or returns at once when it
	 * has already been called. An interrupt also returns, as if the dialog had closed.
	 */
	public synchronized void awaitClose() {
		// The loop rechecks closed after each wakeup, so a spurious wakeup just waits again.
		try {
			while (!closed)
				wait();
		} catch (InterruptedException e) { }
	}
	/**
	 * Each mode makes only its own fields editable, colors its radio and labels black, and colors
	 * the rest gray. Direct enables no field, SSL proxy enables host, port and config URL, and
	 * Auto config enables only its URL field. A value other than the three constants changes
	 * nothing.
	 */
	public void setMode(int mode) {
		switch (mode) {
			case ProxySettingsController.MODE_DIRECT:
			
				autoConfigUrlField.setEditable(false);
				hostField.setEditable(false);
				portField.setEditable(false);
				configUrlField.setEditable(false);
	
				setColors(new JComponent[] {directRadio, sslProxyRadio, autoConfigRadio, hostLabel, portLabel, configUrlLabel, configUrlHintLabel},
	      	                            new Color[] {Color.black, Color.gray, Color.gray, Color.gray, Color.gray, Color.gray, Color.gray});
	      	                            
	      	                            
				break;
				
			case ProxySettingsController.MODE_SSL_PROXY:

				autoConfigUrlField.setEditable(false);
				hostField.setEditable(true);
				portField.setEditable(true);
				configUrlField.setEditable(true);

				setColors(new JComponent[] {directRadio, sslProxyRadio, autoConfigRadio, hostLabel, portLabel, configUrlLabel, configUrlHintLabel},
	      	                            new Color[] {Color.gray, Color.black, Color.gray, Color.black, Color.black, Color.black, Color.black});
				
				break;
			case ProxySettingsController.MODE_AUTO_CONFIG:
				
				hostField.setEditable(false);
				portField.setEditable(false);
				configUrlField.setEditable(false);
				autoConfigUrlField.setEditable(true);

	   	         setColors(new JComponent[] {directRadio, sslProxyRadio, autoConfigRadio, hostLabel, portLabel, configUrlLabel, configUrlHintLabel},
	      	                            new Color[] {Color.gray, Color.gray, Color.black, Color.gray, Color.gray, Color.gray, Color.gray});
				break;
		}
	
	}
	/**
	 * setVisible returns at once because the dialog is modeless; callers wait for the outcome
	 * through awaitClose.
	 */
	public void showDialog() {
		setVisible(true);
		toFront();
	}
	
	/**
	 * Marks the dialog closed and wakes one thread blocked in awaitClose.
	 */
	public synchronized void signalClosed() {
		// Setting closed before notify lets an awaitClose that starts later return without
		// waiting.
		closed = true;
		notify();
	}
}
