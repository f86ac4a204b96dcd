/*
 * Runs a step-by-step installer for a local NetMail client as a series of HTML pages on one
 * session object. GET picks a page by which request parameter is present: introductory form,
 * applet page, success page, failure page, or a plain-text resource bundle for the applet. POST
 * reads the form, stores the target directory and archive choice in fields, and redirects back to
 * a GET, or ends the session on exit. The fields prefs, context, targetdir, archivefile and
 * problemMsg carry state between these requests, and both handlers are synchronized on the
 * session. The usual order is intro page, POST startinstaller, GET startinstaller, a request
 * carrying appletdone with a code, and a final exit POST.
 */
package com.sun.portal.netmail.servlet;

import com.iplanet.am.util.SystemProperties;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.netmail.protocol.Preferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class InstallSession extends NetMailSession {

    static final String	clientName = "Webtop NetMail Installer";

    Preferences	prefs;
    /**
     * Set by a failed POST and printed once on the next introductory page, then reset to null so
     * it does not reappear.
     */
    String	problemMsg = null;
    /**
     * Default shown in the target directory field until a POST replaces it.
     */
    String	targetdir = "NetMail";
    /**
     * Empty means neither radio button is pre-checked, and the POST treats an empty value as
     * missing.
     */
    String	archivefile = ""; 

    /**
     * Only the first context seen on a GET is kept; later GETs never overwrite it.
     */
    String context;

    /**
     * These two names are the radio button values; the intro page compares archivefile against
     * them to re-check the earlier choice.
     */
    static String CABfile = "nmui.cab";
    static String JARfile = "nmui.jar";

    public synchronized void doGet(HttpServletRequest httpServletRequest, Hashtable hashtable, HttpServletResponse httpservletresponse)
	throws ServletException, IOException
    {   
	// Caching is disabled so each step of the flow is fetched fresh; getLink adds a timestamp to
	// redirects for the same reason.
	httpservletresponse.setHeader("Pragma", "no-cache");
	httpservletresponse.setHeader("Cache-control", "max-age=0");
     
	// Preferences are loaded once per session, on the first GET.
	if (prefs == null)
	    prefs = loadPreferences();

	if (context == null && hashtable.get("context") != null)
		context = getArg(hashtable, "context", null);
	
        SSOToken ssoTok = null;
        SSOTokenManager ssoTokManager = null;

try {
	// The token is rebuilt from the request on every GET; an invalid token or an SSOException ends
	// the request with a short error message and nothing else is rendered.
	ssoTokManager = SSOTokenManager.getInstance();
        ssoTok = ssoTokManager.createSSOToken(httpServletRequest);

        if (!ssoTokManager.isValidToken(ssoTok)) {
            PrintWriter pwriter = getWriter(httpservletresponse);

            pwriter.println("<p><b> " + getString("err.a") + "</b></p>");
            pwriter.println("</html>");
            pwriter.close();

            return;
        }
	} //try block
	catch (SSOException ssoexception) {
            ssoexception.printStackTrace();
            debug("SSOException inside InstallSession - " + ssoexception);

            PrintWriter pwriter = getWriter(httpservletresponse);

            pwriter.println("<p><b>" + getString("err.b") + "</b></p>");
            pwriter.println("</html>");
            pwriter.close();

            return;
        }

        // Resource bundles are sent to the applet as plain text.

	if (hashtable.get("loadResources") != null) {
	    // Bundle requests are answered before any HTML writer exists because they use the
	    // response's own writer, and a servlet response cannot hand out both getWriter and
	    // getOutputStream.
	    httpservletresponse.setContentType("text/plain");

	    ResourceBundle rbundle = ResourceBundle.getBundle("psNetMailInstaller", getUserLocale());

	    if (rbundle == null) {
		throw new ServletException("no resources for NetMail installer");
	    }

	    printResourceBundle(httpservletresponse.getWriter(), rbundle);

	    return;
	    
	} // loadResources

        // Same plain-text path as above, for the applet's own bundle.
        if (hashtable.get("loadAppletResources") != null) {
	    
	    httpservletresponse.setContentType("text/plain");

	    ResourceBundle rbundle = ResourceBundle.getBundle("psNetMailApplet", getUserLocale());
	    
	    if (rbundle == null) {
		throw new ServletException("no resources for NetMail applet");
	    }

	    printResourceBundle(httpservletresponse.getWriter(), rbundle);
	    
	    return;
	}

	// Every branch below writes through this one writer, and printBodyFooter closes it.
	PrintWriter pwriter = getWriter(httpservletresponse);

	// Branch order matters: appletdone with code "0" is the success page, and any other code falls
	// through to the failure branch.
	if (hashtable.get("appletdone") != null && getArg(hashtable, "code", null).equals("0")) {
	    printBodyHeader(pwriter);
	    pwriter.println("<h3>" + getString("is.l") + "</h3>");
	    pwriter.println("<form method=POST action=\"" + httpServletRequest.getContextPath()
		+ httpServletRequest.getServletPath() + "?nsid=" + getId() + "\">");
	    pwriter.println("<table border=0 width=100%><tr><td><font color=" + getString("regular_text") + ">");
	    pwriter.println("<p> " + getString("is.m1"));
	    String s = getArg(hashtable, "startfile", null);
	    // The start file comes from the request, so it is escaped before being shown.
	    pwriter.println("<p><b><u>" + escapeHtml(s) + "</u></b>");
	    pwriter.println("<p>" + getString("is.o"));
	    pwriter.println("</font></td></tr>");
	    pwriter.println("<tr><td><hr></td></tr><tr><td align=right>"); 
	    pwriter.println("<input type=submit name=exit value=\"" + getString("is.p") + "\"></td></tr></table></form>");
	    printBodyFooter(pwriter);
	    
	    return;
	} else if (hashtable.get("appletdone") != null) {
	    String s = getArg(hashtable, "code", null);
	    printBodyHeader(pwriter);
	    pwriter.println("<h3>" + getString("is.q") + "</h3>");
	    pwriter.println("<form method=POST action=\"" + httpServletRequest.getContextPath() 
		+ httpServletRequest.getServletPath() + "?nsid=" + getId() + "\">");
	    pwriter.println("<table border=0 width=100%><tr><td><font color=" + getString("regular_text") + ">");
	    // The code selects the message key by concatenation; for example code "2" reads "is.r2".
	    pwriter.println("<p>" + getString("is.r" + s));
	    pwriter.println("<p>" + getString("is.s"));
	    pwriter.println("</font></td></tr>");
	    pwriter.println("<tr><td><hr></td></tr><tr><td align=right>"); 
	    pwriter.println("<input type=submit name=tryagain value=\"" + getString("is.t") + "\">");
	    pwriter.println("<input type=submit name=exit value=\"" + getString("is.e") + "\"></td></tr></table></form>");
	    printBodyFooter(pwriter);

	    return;
	} else if (hashtable.get("startinstaller") != null) {
	    printBodyHeader(pwriter);
	    pwriter.println("<h3>" + getString("is.k") + "</h3>");
	    pwriter.println("<form method=POST action=\"" +  httpServletRequest.getContextPath()
		+ httpServletRequest.getServletPath() + "?nsid=" + getId() + "\">");
	    pwriter.println("<table border=0 width=100%><tr><td align=center><font color=" + getString("regular_text") + ">");
	    String userAgent = httpServletRequest.getHeader("user-agent");
	    
	    debug("(InstallSession ) user-agent - " + userAgent);
	    // Only MSIE on Mac PowerPC gets nmins.mac.jar plus OS, cookie name and token id
	    // parameters; every other browser gets nmins.jar.
	    if (userAgent != null && (userAgent.indexOf("Mac_PowerPC") != -1) && (userAgent.indexOf("MSIE") != -1)) {
		debug("(InstallSession ) Sending nmins.mac.jar file ");		
		pwriter.println("<applet code=\"Installer\" codebase=\"" + getStaticUrl() 
				+ "/netmail\" archive=\"nmins.mac.jar\" alt=\"NetMail Local Installer\" width=350 height=100>");
		pwriter.println("<param name = OS value =\"Mac\">");
		debug (" Cookie name - " + SystemProperties.get("com.iplanet.am.cookie.name","iPlanetDirectoryPro"));
		pwriter.println("<param name=\"cookiename\" value=\"" 
				+ SystemProperties.get("com.iplanet.am.cookie.name","iPlanetDirectoryPro")  + "\">");
		pwriter.println("<param name=iPSsessionID value=\"" + ssoTok.getTokenID().toString() + "\">");
		debug (" sessionId - " + ssoTok.getTokenID().toString());
	    } else {
		debug("IS - sending nmins.jar file --.");
		pwriter.println("<applet code=Installer.class codebase=" 
				+ getStaticUrl() + "/netmail" + " archive=nmins.jar name=Installer alt=\"NetMail Local Installer\" width=350 height=100>");
	    }
	    // These parameters go to both applet variants; targetdir and archivefile are the values
	    // stored by the preceding POST.
	    pwriter.println("<param name=cabbase value=\"" + getStaticUrl() + "/netmail" + "/nmins.cab\">");	    
	    pwriter.println("<param name=sessionId value=" + getId() + ">");
	    pwriter.println("<param name=targetdir value=\"" + escapeHtml(targetdir) + "\">");
	    pwriter.println("<param name=archivefile value=\"" + escapeHtml(archivefile) + "\">");
	    pwriter.println("<param name=fgColor value=" + getString("regular_text") + ">");
	    pwriter.println("<param name=bgColor value=" + getString("main_bg") + ">");
	    pwriter.println("<param name=charset value=" + getHTMLCharset() + ">");
	    pwriter.println("<param name=helpfilesURL value=" + getHelpURL("netmail/netmailhelp.zip") + ">");

	    // The context parameter is written only if some earlier GET supplied one.
	    if (context != null)
		pwriter.println("<param name=context value=\"" + escapeHtml(context) + "\">");
	    pwriter.println("</applet>");
	    pwriter.println("</font></td></tr>");
	    pwriter.println("<tr><td><hr></td></tr><tr><td align=right>"); 
	    pwriter.println("<input type=submit name=exit value=\"" + getString("is.e") + "\"></td></tr></table></form>");
	    printBodyFooter(pwriter);

	    return;
	} else {
	    debug("(InstallSession) generating introductory HTML page..");
	    printBodyHeader(pwriter);
	    pwriter.println("<h3>" + getString("is.b") + "</h3>");
	    pwriter.println("<form method=POST action=\"" +  httpServletRequest.getContextPath()
		+ httpServletRequest.getServletPath() + "?nsid=" + getId() + "\">");
	    pwriter.println("<table border=0 width=100%><tr><td><font color=" + getString("regular_text") + ">");
	    pwriter.println("<p>" + getString("is.c1"));
	    // Shown once, then cleared, so a reload of the intro page drops the message.
	    if (problemMsg != null) {
		pwriter.println("<p><font color=" + getString("important_note") +  ">" + problemMsg + "</font>");
		problemMsg = null;
	    }
	
	    pwriter.println("<p>" + getString("is.c2"));
	    pwriter.println("<p>" + getString("is.g") + " <input type=text name=targetdir value=\"" + escapeHtml(targetdir) + "\" size=40>");
	
	    pwriter.println("<p>" + getString("is.c3"));
	    // The checked attribute restores the previous choice; for example archivefile "nmui.cab"
	    // checks the second button only.
	    pwriter.println("<dd><input type=radio name=archivefile " + (archivefile.equals(JARfile) ? "checked " : "") + "value=" 
		+ JARfile + ">" + getString("is.h"));
	
	    pwriter.println("<dd><input type=radio name=archivefile " + (archivefile.equals(CABfile) ? "checked " : "") + "value=" 
		+ CABfile + ">" + getString("is.i"));
	
	    pwriter.println("<p>" + getString("is.c4"));
	    pwriter.println("</font></td></tr>");
	    pwriter.println("<tr><td><hr></td></tr><tr><td align=right>");
	    pwriter.println("<input type=submit name=startinstaller value=\"" + getString("is.d") + "\">&nbsp;&nbsp;&nbsp;"
		+ "<input type=submit name=exit value=\"" + getString("is.e") + "\"></td></tr></table></form>");
	    printBodyFooter(pwriter);

	    return;
	}
    }

    // Escapes user-supplied text before it is written into HTML; null stays null.
    static String escapeHtml(String s) {
	if (s == null)
	    return null;
	// Five characters become entities and all others are copied; for example He said "a<b" becomes
	// He said &quot;a&lt;b&quot;. The buffer starts at the input length and grows as entities are
	// added.
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Takes a parameter that was read as ISO-8859-1, recovers its raw bytes, and decodes them with
     * the page charset; for example the two Latin-1 characters holding a UTF-8 é become one é
     * again. If the charset is unsupported, the input is returned unchanged.
     */
    String decodeCharset(String s) {
	try {
	    byte b[] = s.getBytes("ISO-8859-1");

	    return new String(b, 0, b.length, getHTMLCharset());
	} catch (UnsupportedEncodingException unsupportedencodingexception) {
	    return s;
	}
    }

    /**
     * The passed hashtable is not read; parameters are rebuilt from the request so each value can
     * be re-decoded in the page charset.
     */
    public synchronized void doPost(HttpServletRequest httpServletRequest, Hashtable hashtable, HttpServletResponse httpservletresponse)
	throws ServletException, IOException
    {
	// Maps each parameter name to its array of decoded values.
	Hashtable hashtable1 = new Hashtable();
	Enumeration enumeration = httpServletRequest.getParameterNames();

	while (enumeration.hasMoreElements()) {
	    String s = (String)enumeration.nextElement();
	    String as[] = httpServletRequest.getParameterValues(s);

	    for (int i = 0; i < as.length; i++)
		as[i] = decodeCharset(as[i]);

	    hashtable1.put(s, as);
	}

	debug("InstallSession: inside doPost ()");
	httpservletresponse.setHeader("Pragma", "no-cache");

	// The choices are stored even when invalid, so the intro page shows what the user typed. If
	// either is empty, the redirect goes to the intro page with an error message; otherwise it
	// goes to the applet page.
	if (hashtable1.get("startinstaller") != null) {
	    debug("processing startinstaller request");
	    targetdir = getArg(hashtable1, "targetdir", null);
	    archivefile = getArg(hashtable1, "archivefile", "");
	    String s;

	    if (targetdir.length() == 0 || archivefile.length() == 0) {
		problemMsg = getString("is.j");
		s = getLink(httpServletRequest);
		debug("found missing data, redirecting to " + s);
	    } else {
		s = getLink(httpServletRequest) + "&startinstaller=yes";
	    }

	    // The redirect makes the browser issue a GET, so a reload does not resend the form.
	    httpservletresponse.sendRedirect(s);

	    return;
	}

	// Try again returns to the intro page, which still holds the stored choices.
	if (hashtable1.get("tryagain") != null) {
	    httpservletresponse.sendRedirect(getLink(httpServletRequest));

	    return;
	}

	// Exit writes a page that closes the window; any POST without startinstaller, tryagain or exit
	// raises a ServletException.
	if (hashtable1.get("exit") != null) {
	    PrintWriter pwriter = getWriter(httpservletresponse);
	    printBodyHeader(pwriter);
	    pwriter.println("");
	    pwriter.println("<script lang=Javascript>window.close()</script>");
	    pwriter.println("<h2>" + getString("is.f") + "</h2></body>");
	    printBodyFooter(pwriter);
	    // The session is removed only after the closing page has been written and the writer
	    // closed.
	    owner.removeSession(this);

	    return;
	} else {
	    throw new ServletException("invalid URL to InstallSession");
	}
    }

    PrintWriter getWriter(HttpServletResponse httpservletresponse) throws IOException {
	// The content type is set before the stream is taken so the declared charset matches the
	// writer's encoding. Output is buffered and is sent only when the writer is flushed or closed.
	httpservletresponse.setContentType("text/html; charset=" + getHTMLCharset());

	return new PrintWriter(new BufferedWriter(new OutputStreamWriter(httpservletresponse.getOutputStream(), getHTMLCharset())));
    }

    void printBodyHeader(PrintWriter pwriter) {
	pwriter.println("<html><head><title>" + getString("is.a") + "</title></head>");
	pwriter.println("<body text=" + getString("regular_text") + " bgcolor=" + getString("main_bg") + ">");
    }

    void printBodyFooter(PrintWriter pwriter) {
	pwriter.println("</body></html>");
	// Closing here flushes the buffered page, so this must be the last write.
	pwriter.close();
    }

    String getLink(HttpServletRequest httpServletRequest) {
	// The nsid parameter carries this session's id, and the millisecond cnt value makes each
	// redirect URL distinct so a cached page is not reused.
	return httpServletRequest.getContextPath()
	    + httpServletRequest.getServletPath() + "?nsid=" + getId() + "&cnt=" + System.currentTimeMillis();
    }
    
    /**
     * Nothing is released here; the session holds no open resources between requests.
     */
    public synchronized void close() {
    }
}
