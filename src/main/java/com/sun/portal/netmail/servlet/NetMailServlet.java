package com.sun.portal.netmail.servlet;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.ContentType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The NetMail servlet: keeps the users' sessions by their id, the nsid parameter, and hands each
 * request to its session; a request with no known nsid starts a new installer session. A POST of
 * the NetMail client (application/x-netmail-data) carries ops, which it answers in order.
 *
 * Init parameters: preferencesDir, the folder of the users' preferences (default: netmail-prefs in
 * the temporary folder), debug ("true" logs the sessions' debug lines), and the JavaMail settings
 * of the mail server (mail.store.protocol, mail.imap.host, mail.imap.port, ...). A user's mail
 * password is the user's mailpassword attribute.
 */
public class NetMailServlet extends HttpServlet {

    /**
     * Each call on the table is synchronized, as the container may run requests on several
     * threads.
     */
    private final Hashtable sessions = new Hashtable();
    private final SecureRandom random = new SecureRandom();

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	getSession(request).doGet(request, new Hashtable(request.getParameterMap()), response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	String type = request.getContentType();
	if (type != null && type.toLowerCase().startsWith("application/x-netmail-data")) {
	    doOps(request, response);
	    return;
	}
	// the form's text as InstallSession.decodeCharset takes it, whatever the container's default
	request.setCharacterEncoding("ISO-8859-1");
	getSession(request).doPost(request, new Hashtable(request.getParameterMap()), response);
    }

    private NetMailSession getSession(HttpServletRequest request) {
	String nsid = request.getParameter("nsid");
	// An absent nsid and an unknown one are treated alike: a new installer session starts under a
	// fresh id, not the one the request named.
	NetMailSession session = nsid == null ? null : (NetMailSession) sessions.get(nsid);
	if (session == null) {
	    session = new InstallSession();
	    // Masking the sign bit keeps the id non-negative, so it has at most 16 hex digits; e.g. -1
	    // masks to 7fffffffffffffff.
	    String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	    session.init(this, id, request);
	    sessions.put(id, session);
	    debug("new session " + id);
	}
	return session;
    }

    void removeSession(NetMailSession session) {
	// Removed before close, so no later request is handed a session that is closing.
	sessions.remove(session.getId());
	session.close();
	debug("session " + session.getId() + " ended");
    }

    /**
     * Closes every live session when the container takes the servlet out of service.
     */
    public void destroy() {
	for (Iterator i = sessions.values().iterator(); i.hasNext(); )
	    ((NetMailSession) i.next()).close();
	sessions.clear();
    }

    void debug(String message) {
	// Read on every call; only the exact, case-sensitive string "true" turns logging on.
	if ("true".equals(getInitParameter("debug")))
	    log(message);
    }

    private File preferencesFile(String user) {
	String dir = getInitParameter("preferencesDir");
	if (dir == null)
	    dir = new File(System.getProperty("java.io.tmpdir"), "netmail-prefs").getPath();
	return new File(dir, user + ".prefs");
    }

    /**
     * Reads the (opId, args) pairs of the request to its end and answers with (opId, results)
     * for each, or with an error text when any fails.
     */
    private void doOps(HttpServletRequest request, HttpServletResponse response) throws IOException {
	// The whole reply is buffered, so a failure midway sends only the error text, never part of
	// the results, and the content length is known.
	ByteArrayOutputStream reply = new ByteArrayOutputStream();
	try {
	    // Every op runs as the user of the request's SSO token; without a valid token no op runs
	    // and the error text is sent.
	    SSOToken token = SSOTokenManager.getInstance().createSSOToken(request);
	    ObjectInputStream in = new ObjectInputStream(request.getInputStream());
	    ObjectOutputStream out = new ObjectOutputStream(reply);
	    try {
		for (;;) {
		    // The client ends its stream after the last pair; the EOFException that readInt then
		    // throws is the normal end of the loop.
		    int opId = in.readInt();
		    Serializable[] args = (Serializable[]) in.readObject();
		    out.writeInt(opId);
		    out.writeObject(doOp(token, opId, args));
		}
	    } catch (EOFException end) {
	    }
	    // Closing flushes the object stream's buffered data into reply before its size is taken.
	    out.close();
	} catch (Exception e) {
	    debug("NetMail op failed: " + e);
	    response.setContentType("application/x-netmail-error");
	    response.getWriter().print(e.toString());
	    return;
	}
	response.setContentType("application/x-netmail-data");
	response.setContentLength(reply.size());
	reply.writeTo(response.getOutputStream());
    }

    private Serializable[] doOp(SSOToken token, int opId, Serializable[] args) throws Exception {
	String user = token.getPrincipal().getName();
	switch (opId) {
	case Request.LOAD_PREFERENCES:
	    return new Serializable[] { loadPreferences(user) };
	case Request.SAVE_PREFERENCES:
	    savePreferences(user, (Preferences) args[0]);
	    // An empty array rather than null, so every answer is an array.
	    return new Serializable[0];
	case Request.READ_MESSAGE:
	    return readMessage(token, ((Integer) args[0]).intValue());
	// An op unknown here fails the whole request, including ops already answered.
	default:
	    throw new ServletException("unknown op " + opId);
	}
    }

    /** The parts of the message of the user's inbox with this number. */
    private MessagePart[] readMessage(SSOToken token, int number) throws Exception {
	Properties settings = new Properties();
	// Only init parameters starting with "mail." are passed to JavaMail; debug and preferencesDir
	// are left out.
	for (Enumeration names = getInitParameterNames(); names.hasMoreElements(); ) {
	    String name = (String) names.nextElement();
	    if (name.startsWith("mail."))
		settings.setProperty(name, getInitParameter(name));
	}
	String user = token.getPrincipal().getName();
	// With no protocol argument, the store is the one named by mail.store.protocol.
	Store store = Session.getInstance(settings).getStore();
	store.connect(user, new AMStoreConnection(token).getUser(user).getStringAttribute("mailpassword"));
	try {
	    Folder inbox = store.getFolder("INBOX");
	    inbox.open(Folder.READ_ONLY);
	    List parts = new ArrayList();
	    // JavaMail numbers messages in a folder from 1.
	    addParts(inbox.getMessage(number), parts);
	    return (MessagePart[]) parts.toArray(new MessagePart[parts.size()]);
	} finally {
	    // In finally, so the connection ends even when the message is missing or a part fails.
	    store.close();
	}
    }

    /**
     * Walks the part tree depth first and lists only its leaves, in order; a nested multipart adds
     * no entry of its own.
     */
    private void addParts(Part part, List parts) throws Exception {
	if (part.isMimeType("multipart/*")) {
	    Multipart multipart = (Multipart) part.getContent();
	    for (int i = 0; i < multipart.getCount(); i++)
		addParts(multipart.getBodyPart(i), parts);
	} else {
	    // The base type drops parameters and is lower-cased, e.g. "Text/Plain; charset=us-ascii"
	    // becomes "text/plain". Only text parts carry their content; getSize gives -1 when the
	    // size is unknown.
	    parts.add(new MessagePart(new ContentType(part.getContentType()).getBaseType().toLowerCase(),
		part.getFileName(), part.getSize(), part.isMimeType("text/*") ? (String) part.getContent() : null));
	}
    }

    /** The user's stored preferences, or new ones. */
    Preferences loadPreferences(String user) throws IOException {
	// With no signed-in user, no file is read and default preferences are returned.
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

    void savePreferences(String user, Preferences preferences) throws IOException {
	File file = preferencesFile(user);
	// Creates the folder on the first save.
	file.getParentFile().mkdirs();
	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
	try {
	    out.writeObject(preferences);
	} finally {
	    out.close();
	}
    }
}
