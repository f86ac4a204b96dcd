package com.sun.portal.netmail.servlet;

import com.sun.portal.netmail.protocol.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The NetMail servlet: keeps the users' sessions by their id, the nsid parameter, and hands each
 * request to its session; a request with no known nsid starts a new installer session.
 *
 * Init parameters: preferencesDir, the folder of the users' preferences (default: netmail-prefs in
 * the temporary folder), and debug ("true" logs the sessions' debug lines).
 */
public class NetMailServlet extends HttpServlet {

    private final Hashtable sessions = new Hashtable();
    private final SecureRandom random = new SecureRandom();

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	getSession(request).doGet(request, new Hashtable(request.getParameterMap()), response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	getSession(request).doPost(request, new Hashtable(request.getParameterMap()), response);
    }

    private NetMailSession getSession(HttpServletRequest request) {
	String nsid = request.getParameter("nsid");
	NetMailSession session = nsid == null ? null : (NetMailSession) sessions.get(nsid);
	if (session == null) {
	    session = new InstallSession();
	    String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	    session.init(this, id, request);
	    sessions.put(id, session);
	    debug("new session " + id);
	}
	return session;
    }

    void removeSession(NetMailSession session) {
	sessions.remove(session.getId());
	session.close();
	debug("session " + session.getId() + " ended");
    }

    public void destroy() {
	for (Iterator i = sessions.values().iterator(); i.hasNext(); )
	    ((NetMailSession) i.next()).close();
	sessions.clear();
    }

    void debug(String message) {
	if ("true".equals(getInitParameter("debug")))
	    log(message);
    }

    private File preferencesFile(String user) {
	String dir = getInitParameter("preferencesDir");
	if (dir == null)
	    dir = new File(System.getProperty("java.io.tmpdir"), "netmail-prefs").getPath();
	return new File(dir, user + ".prefs");
    }

    /** The user's stored preferences, or new ones. */
    Preferences loadPreferences(String user) throws IOException {
	File file = user == null ? null : preferencesFile(user);
	if (file == null || !file.exists())
	    return new Preferences();
	ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	try {
	    return (Preferences) in.readObject();
	} catch (ClassNotFoundException e) {
	    throw new IOException(e.toString());
	} finally {
	    in.close();
	}
    }
}
