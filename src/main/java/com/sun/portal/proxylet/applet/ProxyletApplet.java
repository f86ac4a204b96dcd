/*
 * Runs the proxylet inside the page. init loads the debug level and ProxyletConfig, then builds an
 * Important tab with a Close button and an Info tab that serves as a status log. start obtains the
 * ProxyService, creates a ProxyletLoader, starts the service and publishes proxy mode, host and
 * port as system properties; after a pause it notifies the page through completeAppletLoading. The
 * Close button resets proxy settings in the page and, for the Java plug-in, in the plug-in's proxy
 * manager. It then logs out, closes the applet window, unloads the loader, and stops and destroys
 * the applet.
 */
package com.sun.portal.proxylet.applet;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import netscape.javascript.JSObject;

import unnamed.ClientType;
import unnamed.DebugLog;
import unnamed.ProxyService;
import unnamed.ProxyServiceFactory;
import unnamed.ProxyletConfig;
import unnamed.ProxyletLoader;

public class ProxyletApplet extends JApplet {

	/**
	 * Set at the end of init and used for every call into the page; it stays null if init returned
	 * early.
	 */
	private JSObject window=null;
	
	JTextArea infoArea;
	JTabbedPane tabbedPane;
	JButton closeButton;
        /**
         * Static, so every applet instance in this class loader shares one service reference,
         * which each start replaces.
         */
        private static ProxyService proxyService = null;
	private ProxyletLoader proxyletLoader;

	/* This function stops the applet */
	public void stop() {
		try {
			super.stop();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

   /* This function creates a tab to notify user about the importance of Proxylet
    */
	private void createImportantTab() {
		JPanel importantPanel = new JPanel(false);
		importantPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		JTextArea importantTxtArea = new JTextArea(8, 32);
		importantTxtArea.setEditable(false);
		importantTxtArea.setLineWrap(true);
		importantTxtArea.setWrapStyleWord(true);
		importantTxtArea.setBackground(Color.lightGray);

		importantTxtArea.setText(ProxyletConfig.getMessage("importantTxtArea.Note"));

		JScrollPane importantScrollPane = new JScrollPane(importantTxtArea,
						JScrollPane.VERTICAL_SCROLLBAR_NEVER,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		closeButton = new JButton(ProxyletConfig.getMessage("close"));
		closeButton.addActionListener(new ProxyletApplet.CloseButtonAction());

		importantPanel.add(importantScrollPane);
		importantPanel.add(closeButton);
		tabbedPane.addTab(ProxyletConfig.getMessage("important"), importantPanel);
	}

   /* This function paints the component of Proxylet Applet
    */
	public void paint(Graphics g) {
		  super.paint(g);
    }

    private void callJSFinish() {
	window.call("completeAppletLoading",null);
    }

   /* This function initializes the Proxylet Applet
    */
	public void init() {
		try{
                    DebugLog.setLevel(getParameter("DEBUGLEVEL"));
                    ProxyletConfig.setApplet(this);
                    // A failure here ends init before any component or window exists; start then
                    // fails at its first append to infoArea and only prints the stack trace.
                    ProxyletConfig.initialize();
                } catch(Exception exception) {
                    exception.printStackTrace();
                    return;
                }

		Container contentPanel=getContentPane();
                contentPanel.setLayout(new GridLayout(1, 1));
                contentPanel.setBackground(Color.white);

		tabbedPane = new JTabbedPane();

                infoArea = new JTextArea(10,50);
		createImportantTab();
		createTab(ProxyletConfig.getMessage("info"), infoArea);

                contentPanel.add(tabbedPane);

		window=JSObject.getWindow(this);
   }

    public void addItem(String newWord) {
        repaint();
    }

   /* This function appends a line to the Info Area of the Proxylet Applet
    */
	public void setInfoTextArea(String info){
		infoArea.append(info + "\n");
		repaint();
    }

    public JSObject getWindow() {
		return window;
    }

   /* This function helps to start the Proxylet Applet
    */
    public void start() {
        try {

           setInfoTextArea(ProxyletConfig.getMessage("infoTxtArea.Note"));

	   proxyService = ProxyServiceFactory.getService();
	   proxyletLoader = new ProxyletLoader(this);

           setInfoTextArea(ProxyletConfig.getMessage("infoTxtArea.configSatusMesg"));

	   proxyService.start(this);
           setInfoTextArea(ProxyletConfig.getMessage("infoTxtArea.portStatusMesg") + ProxyletConfig.getListenPort());

	   // System.setProperty rejects a null value, so the proxy host property is set only when a
	   // host is configured; the port is always written as text.
	   System.setProperty("com.sun.portal.proxylet.proxyletMode","true");
	   if(ProxyletConfig.getProxyHost() != null) {
		System.setProperty("com.sun.portal.proxylet.proxyHost",ProxyletConfig.getProxyHost());
	   }
	   System.setProperty("com.sun.portal.proxylet.proxyPort",Integer.toString(ProxyletConfig.getProxyPort()));

           // The page is told that loading is complete only after a fixed 3-second pause following
           // proxyService.start.
           Thread.sleep(3000);

	   callJSFinish();

        } catch(Exception exception) {
                exception.printStackTrace();
        }
    }

   /* The following function creates the tab desc. for the Proxylet Applet
    */
	private void createTab(String tabText, JTextArea tabTextArea) {
		JPanel activePanel = new JPanel(false);
		activePanel.setLayout(new GridLayout(1, 1));

		tabTextArea.setEditable(false);
		tabTextArea.setLineWrap(true);
		tabTextArea.setWrapStyleWord(true);
		
		activePanel.add(new JScrollPane(tabTextArea,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		tabbedPane.addTab(tabText, activePanel);
	}
	
   /* This function will be called when the user clicks the Close Button
     */
	class CloseButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			closeButton.setEnabled(false);
			// Page proxy settings are reset first. For the Java plug-in, the plug-in's own proxy
			// manager is reset next, and only after that are logout and window close requested.
			window.call("resetProxysetting",null);
			if(ProxyletConfig.getClientType().is(ClientType.JAVA_PLUGIN)){
				Class pluginProxyManager=null;
				try{
					System.out.println("Java version:"+System.getProperty("java.version"));
					// Tries the plug-in class name first and falls back to the deployment class;
					// if neither loads, pluginProxyManager stays null and no reset is attempted.
					pluginProxyManager=Class.forName("sun.plugin.net.proxy.PluginProxyManager");
					System.out.println("Loading PluginProxyManager");
				}catch(Exception classLoadException){
					try{
						System.out.println("Not loading PluginProxyManager");
						pluginProxyManager=Class.forName("com.sun.deploy.net.proxy.DynamicProxyManager");
						System.out.println("Loading DynamicProxyManager");
					}catch(Exception dynamicProxyManagerLoadException){
						System.out.println("Not loading DynamicProxyManager");
					}
				}
				Method method=null;
				try{
					if(pluginProxyManager!=null){
						// A null parameter list selects the no-argument reset, and invoke with a
						// null target calls it as a static method; any failure is only printed.
						method=pluginProxyManager.getMethod("reset",null);
						method.invoke(null,null);
					}
				}catch(Exception failedToGetMethod){
					System.out.println("Error calling reset");
				}
			}
			window.call("logout",null);
			window.call("closeAppletWindow",null);
			proxyletLoader.unload();
			ProxyletApplet.this.stop();
			ProxyletApplet.this.destroy();
		}
	}
}
