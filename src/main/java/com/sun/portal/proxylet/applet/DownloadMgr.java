/*
 * Bootstraps the proxylet from a web page. start first checks the running Java version, then loads
 * and applies ProxyletConfig settings, records the local address, and tests whether the configured
 * server can be reached. When the server cannot be reached, a blocking ProxySettingsController
 * dialog asks for proxy settings, and Cancel leaves only a message label in the applet. Otherwise
 * start creates a ProxyletLoader and calls the page's loadsignedscript and loadsignedapplet
 * functions through getJSWindow, each with the local address as its one argument.
 */
package com.sun.portal.proxylet.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.JLabel;

import netscape.javascript.JSObject;

import unnamed.ConnectionFactory;
import unnamed.DebugLog;
import unnamed.ProxyConnection;
import unnamed.ProxyletConfig;
import unnamed.ProxyletLoader;

public class DownloadMgr extends JApplet {
   private static DownloadMgr instance;

   public void start() {
      boolean proceed=true;

      try {
	      String javaVersion=System.getProperty("java.version");
	      // Reads the digit after "1." in the version string, e.g. '4' from "1.4.2"; a version past
	      // 1.x, such as "17" or "17.0.2", counts as '9'.
	      char major=javaVersion.startsWith("1.")?javaVersion.charAt(2):'9';
	 
	      // Java versions older than 1.3.1 need a newer JVM
	      if(major<'3' || ( major<='3' && ((javaVersion.length()==3) || javaVersion.charAt(4)<'1') )){
 		 // Traced: "1.3.0" gives major '3' and charAt(4) '0', so it lands here, while "1.3.1"
 		 // passes. "1.3" has length 3 and lands here without reading charAt(4).
 		 callJSFunction("loadJVM");
		 return;
      	      }
                
	      ProxyletConfig.setApplet(this);
	      ProxyletConfig.applySettings(ProxyletConfig.readSettings());

	      String hostname = InetAddress.getLocalHost().getHostAddress();
              ProxyletConfig.setClientAddress(hostname);
              ProxyletConfig.setComponentName("DownloadMgr");
	      
              // Reachability decides whether the settings dialog appears at all; when the dialog
              // is accepted its values are stored, but the connection is not tested again before
              // loading continues.
              if (!isProxyReachable()) {
                 ProxySettingsController proxyController=new ProxySettingsController();
                 proceed = proxyController.isAccepted();
                 if (!proceed) {
 		    Container contentPanel=getContentPane();
                    contentPanel.add(new JLabel(ProxyletConfig.getMessage("proxyHostAndPortMesg")));
                    validate();
	         }
	      }
	      if (!proceed) return;
	      new ProxyletLoader(this);
	      callJSFunction("loadsignedscript");
	      callJSFunction("loadsignedapplet");
	} catch(Exception exception) {
		exception.printStackTrace();
		System.out.println(exception.getMessage());
	}
	
	
   }
   
   public void stop() {
      try {
	 super.stop();
      } catch(Exception exception) {
	 exception.printStackTrace();
      }
   }
   
   /**
    * Opens and closes one connection to the server host and port through the configured connection
    * settings; any exception, including a failed connect, counts as unreachable.
    */
   private boolean isProxyReachable() {
      try {
         // Test the proxy host connection
         ProxyConnection testConnection = ConnectionFactory.create(ProxyletConfig.getConnectionSettings());
         testConnection.connect(ProxyletConfig.getServerHost(), ProxyletConfig.getServerPort(), null);
         testConnection.close();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public void refresh(String status) {
      repaint();
   }
   
   private void callJSFunction(String jsFunction) {
    	String hostname = null;
	try {
	hostname = InetAddress.getLocalHost().getHostAddress();
	System.out.println("hostname " +hostname);
	} catch( Exception exception) {}
    	// If the address lookup fails, hostname stays null and the JavaScript function is still
    	// called, with null as its argument.
    	Object[] objArg = { hostname};
    	getJSWindow().call(jsFunction,objArg);
   }


   public void paint(Graphics g) {
      super.paint(g);
    }
   
   public void init() {
      Container contentPanel=getContentPane();
      contentPanel.setBackground(Color.white);
      
        DebugLog.setLevel(getParameter("DEBUGLEVEL"));
        
      // Locking on the class object lets only the first applet instance to run init become
      // instance; later instances leave it unchanged.
      synchronized(getClass()) {
	 if(instance == null) {
	    instance = this;
	 }
      }
   }
   
   
   public JSObject getJSWindow() {
     JSObject jsWindow = null;
     
     String javaVersion=System.getProperty("java.version");
     Enumeration loadedApplets = getAppletContext().getApplets();
     while(loadedApplets.hasMoreElements()){
        Applet applet=(Applet)loadedApplets.nextElement();
     }
     
     // Under a version string containing "1.3.0", the window is fetched through the applet
     // registered as downapp in the applet context rather than through this applet.
     if(javaVersion.indexOf("1.3.0")!=-1){
	 System.out.println("calling jsobject for 1.3.0 versions");
         jsWindow=JSObject.getWindow(getAppletContext().getApplet("downapp"));
     }
     else jsWindow = JSObject.getWindow(this);

     return jsWindow;
   }
    
}
