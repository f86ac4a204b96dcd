/*
 * Drives ProxySettingsDialog: the constructor builds and shows the dialog, then blocks in
 * awaitClose until the OK or Cancel handler calls signalClosed. OK stores the SSL proxy host, port
 * and config URL in ProxyletConfig, or the auto-config URL in AutoConfigSettings, depending on the
 * selected radio; Direct stores nothing. isAccepted reports false only after Cancel, including a
 * window close that clicks Cancel.
 */
package com.sun.portal.proxylet.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import unnamed.AutoConfigSettings;
import unnamed.ProxyletConfig;

public class ProxySettingsController implements ActionListener, ItemListener {
	
	public static final int MODE_DIRECT = 0;
	public static final int MODE_SSL_PROXY = 1;
	public static final int MODE_AUTO_CONFIG = 2;
	
	/**
	 * Static, so the handlers always act on the dialog of the most recently constructed
	 * controller. helpDialog is shared the same way and is recreated lazily after OK or Cancel
	 * clears it.
	 */
	private static ProxySettingsDialog dialog = null;
	private static HelpDialog helpDialog = null;
	private boolean accepted=true;
	
	/**
	 * Blocks the calling thread until OK or Cancel signals that the dialog has closed. Closing the
	 * window is taken as Cancel.
	 */
	public ProxySettingsController() {
		  JFrame parentFrame = new JFrame();
		  dialog = new ProxySettingsDialog(parentFrame, this, this);
		  dialog.addWindowListener(new WindowAdapter() {
			  public void windowClosing(WindowEvent e) {
				  ((ProxySettingsDialog) e.getWindow()).cancelButton.doClick();
			  }
		  });
		  dialog.showDialog();
		  dialog.awaitClose();
	}
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Object source = e.getSource();
		
		if ("OK".equals(command)) {
			if (source == dialog.okButton) {				
      			        dialog.setVisible(false);
				if (dialog.sslProxyRadio.isSelected()) {
					String proxyHost=dialog.hostField.getText();
					// The parsed port is discarded and a NumberFormatException is only printed, so
					// the raw port text reaches setSslProxy in either case.
					try{
				      	  Integer.parseInt(dialog.portField.getText());
				    	}catch(NumberFormatException portParseException){
				    		System.out.println("Invalid SSL proxy port: "+portParseException);
				    	}
					ProxyletConfig.setSslProxy(proxyHost,dialog.portField.getText());
					ProxyletConfig.setConfigUrl(dialog.configUrlField.getText());
				} else if (dialog.autoConfigRadio.isSelected()) {
					AutoConfigSettings.setUrl(dialog.autoConfigUrlField.getText());
				}
				if(helpDialog!=null){
				    helpDialog.setVisible(false);
				    helpDialog=null;					 
				}
				dialog.signalClosed();
			}
		} else if ("Cancel".equals(command)) {
			if (source == dialog.cancelButton) {
         		   dialog.setVisible(false);
			   if(helpDialog!=null){
			      helpDialog.setVisible(false);
			      helpDialog=null;				 
			   }
			   accepted=false;
         		   dialog.signalClosed();
			}
		} else if ("Help".equals(command)) {
			if (source == dialog.helpButton) {				
			   if(helpDialog==null) helpDialog = new HelpDialog(new JFrame());
			   helpDialog.show();
			}
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Selecting one radio in the group also deselects another, so several events may arrive.
		// Each event recomputes the mode from the current selection, so repeats give the same
		// result.
		if (dialog.directRadio.isSelected()) {
			dialog.setMode(MODE_DIRECT);
		} else if (dialog.sslProxyRadio.isSelected()) {
			dialog.setMode(MODE_SSL_PROXY);
		} else if (dialog.autoConfigRadio.isSelected()) {
			dialog.setMode(MODE_AUTO_CONFIG);
		}
	}
	
	public boolean isAccepted() {
	  return accepted;
	}
}
