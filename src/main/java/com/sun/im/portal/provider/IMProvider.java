/*
 * Extends the portal JSP provider to open collaboration sessions against the configured mux host
 * and port, save edit-form settings, and answer an inline online check. One session factory is
 * created lazily under a class lock in init and shared by all instances. getCollaborationSession
 * builds the host string, then takes the user name and the password or token from getUsername and
 * getToken, both of which branch on the authMethod property. For an online check, getContent opens
 * a session, probes the user's own presence, may start a conference through startConference, and
 * logs the session out before returning a one-letter y or n buffer.
 */
package com.sun.im.portal.provider;

import com.iplanet.sso.SSOTokenManager;
import com.sun.identity.security.DecryptAction;
import com.sun.identity.security.EncryptAction;
import com.sun.im.service.CollaborationException;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.CollaborationSessionFactory;
import com.sun.im.service.Conference;
import com.sun.im.service.ConferenceSession;
import com.sun.im.service.Message;
import com.sun.im.service.MessagePart;
import com.sun.im.service.Presence;
import com.sun.im.service.PresenceHelper;
import com.sun.im.service.PresenceSession;
import com.sun.im.service.PresenceTuple;
import com.sun.portal.providers.ProviderException;
import com.sun.portal.providers.jsp.JSPProvider;

import java.net.URL;
import java.security.AccessController;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<BLOCKQUOTE>
This provider manages the lifecycle of a CollaborationSession,
and manages the edit screen. It provides the following properties
for desktop display:

<TABLE><TH>Property</TH><TH>Type</TH><TH>Description</TH>
<TR><TD>mux</TD><TD>String</TD><TD>Hostname of mux server to connect to</TD>
<TR><TD>muxport</TD><TD>String</TD><TD>Port on mux server to connect to</TD>
<TR><TD>authMethod</TD><TD>String</TD>
    <TD>Authentication method:<OL>
    <LI>"ldap" means use LDAP authentication to identity server using a local
        fixed username and password
    <LI>"idsvr" means getting credentials from SSOToken</OL></TD>
</TR>
<TR><TD>authUsernameAttr</TD><TD>String</TD>
    <TD>Name of attribute to use for getting SSOToken attribute for username when using
    idsvr auth</TD>
</TR>
<TR><TD>username</TD><TD>String</TD>
    <TD>LDAP username to use for authentication when using ldap auth</TD></TR>
<TR><TD>password</TD><TD>String</TD><TD>LDAP password to use for
    authentication when using ldap auth</TD>
</TR>
<TR><TD>contactGroup</TD><TD>String</TD><TD>Name of address book to show in desktop</TD></TR>
</TABLE>
</BLOCKQUOTE>
*/
public class IMProvider extends JSPProvider {
    /**
     * Class name handed to the CollaborationSessionFactory constructor in init.
     */
    public static final String SESSION_FACTORY =
	"com.iplanet.im.client.api.TransUnidirectionalSessionProvider";

    /**
     * Shared by every IMProvider instance and null until the first init creates it;
     * getCollaborationSession depends on init having run first.
     */
    private static CollaborationSessionFactory factory;

    boolean isSecureModeKnown = false;
    boolean isSecureModeValue = false;

    public void init(String n, HttpServletRequest httpreq)
	throws ProviderException {
	super.init(n, httpreq);
	// Locking on the class object stops two providers that initialise at the same moment from each
	// creating a factory.
	synchronized(getClass()) {
	    try {
		if (factory == null) {
		    factory = new CollaborationSessionFactory(SESSION_FACTORY);
		}
	    } catch (Exception e) {
		// A failure leaves the factory null, so a later init call tries again.
		throw new ProviderException("IMProvider.init(): " +
		    "Problem creating CollarborationSessionFactory", e);
	    }
	}
    }

    /**
     * Shared replies for the online check: n means offline or not checkable, and y means an invite
     * was sent. Callers get these same objects, so appending to a returned buffer would change
     * every later reply.
     */
    static final StringBuffer ONLINE_NO = new StringBuffer("n");
    static final StringBuffer ONLINE_YES = new StringBuffer("y");

    /**
     If the inviteifonline parameter is "yes", ignore other content
     and, if the user is online, invite the provided username to an
     IM conference.
     */
    public StringBuffer getContent(HttpServletRequest req,
	HttpServletResponse res) throws ProviderException {
	String v = req.getParameter("inviteifonline");
	// Only the exact lowercase value yes triggers the check; any other value, or none, renders the
	// normal JSP content.
	if (v != null && v.equals("yes")) {
	    CollaborationSession session = null;
	    try {
		session = getCollaborationSession(req);
		// No mux host is configured, so the user is reported offline without connecting.
		if (session == null) return ONLINE_NO;
		String me = session.getPrincipal().getUID();
		PresenceSession ps = (PresenceSession)session.accessService("presence");

		// Publish and then withdraw this session's own presence,
		// so the fetched status reflects the user's other clients.
		PresenceTuple pt = new PresenceTuple(me);
		pt.setStatus("OPEN");
		pt.setPriority(0);
		Presence presence = new Presence(me);
		presence.addTuple(pt);
		ps.publish(presence.toString());
		pt.setStatus("CLOSED");
		pt.setPriority(0);
		presence = new Presence(me);
		presence.addTuple(pt);
		ps.publish(presence.toString());
		
		// After the CLOSED publish above, the fetched presence reflects the user's other
		// connections.
		String pi = ps.fetch(me);
		PresenceHelper ph = new PresenceHelper(pi);
		Iterator i = ph.getTuples().iterator();
		// Only the first tuple is examined; if the fetch yields no tuples, the user counts as
		// offline.
		if (i.hasNext()) {
		    pt = (PresenceTuple)i.next();
		    if (!pt.getStatus().equals("CLOSED") &&
			!pt.getStatus().equals("FORWARDED")) {
			String username = req.getParameter("username");
			// This exception is caught by the generic handler below, so a missing username is
			// logged and the reply is n rather than an error.
			if (username == null) {
			    throw new ProviderException("IMProvider: inviteifonline " +
				"invoked without username argument");
			}
			String msg = req.getParameter("msg");
			// An absent msg becomes empty invite text.
			if (msg == null) msg = "";
			startConference(session, me, username, msg);
			return ONLINE_YES;
		    }
		}
	    } catch (CollaborationException ce) {
		// Failures are logged and fall through to the n reply instead of propagating.
		getProviderContext().debugError("IMProvider "
		    + "online check colab problem", ce);
	    } catch (Exception e) {
		getProviderContext().debugError("IMProvider "
		    + "online check error", e);
	    } finally {
		// Runs on every path once a session was opened, including the early y return, so no
		// session outlives the request.
		if (session != null) session.logout();
	    }
	    return ONLINE_NO;
	} else {
	    return super.getContent(req, res);
	}
    }

    /**
     * Copies each edit-form field into a provider property, writing only when the value differs
     * from the stored one. Empty values are ignored for contactGroup, mux and muxport.
     * clientRunMode is accepted only as plugin or jnlp, and username may be set to empty. Always
     * returns null.
     */
    public URL processEdit(HttpServletRequest req, HttpServletResponse res)
	throws ProviderException {
	String val;

	val = req.getParameter("contactGroup");
	if ((val != null) && (val.length() > 0)) {
	    if (val.equals("__ALL__")) {
		// User may select this special value
		// to return to default behavior of
		// always viewing entire contacts list.
		val = "";
	    }
	    if (!val.equals(this.getStringProperty("contactGroup"))) {
		this.setStringProperty("contactGroup", val);
	    }
	}

	val = req.getParameter("mux");
	if ((val != null) && (val.length() > 0)) {
	    if (!val.equals(this.getStringProperty("mux"))) {
		this.setStringProperty("mux", val);
	    }
	}
	val = req.getParameter("muxport");
	if ((val != null) && (val.length() > 0)) {
	    if (!val.equals(this.getStringProperty("muxport"))) {
		this.setStringProperty("muxport", val);
	    }
	}
	val = req.getParameter("clientRunMode");
	if ((val != null) && (val.equals("plugin")||val.equals("jnlp"))) {
	    if (!val.equals(this.getStringProperty("clientRunMode"))) {
		this.setStringProperty("clientRunMode", val);
	    }   
	}
	val = req.getParameter("username");
	if ((val != null) ) {
	    if (!val.equals(this.getStringProperty("username"))) {
		this.setStringProperty("username", val);
	    }
	}
	val = req.getParameter("password");
	// The form echoes back the asterisks from getDummyPassword, and receiving exactly that string
	// means the password was not edited. For a six-character stored password, submitting six
	// asterisks keeps it. A new non-empty value is encrypted before storing, while an empty one
	// clears the property.
	if ((val != null) && (!val.equals(this.getDummyPassword()))) {
	    if (!val.equals("")) {
		val = (String)AccessController.doPrivileged(new EncryptAction(val));
	    }
	    this.setStringProperty("password", val);
	}

	return null;
    }

    /**
     * Builds one asterisk per character of the decrypted stored password, giving the edit form a
     * placeholder of the same length.
     */
    public String getDummyPassword() throws ProviderException {
	StringBuffer dummy = new StringBuffer();
	int len = ((String)AccessController.doPrivileged(new DecryptAction(this.getStringProperty("password")))).length();
	for (int i = 0; i <len; i++) {
	    dummy.append("*");
	}
	return dummy.toString();
    }

    public CollaborationSession getCollaborationSession(HttpServletRequest request)
	throws CollaborationException, Exception, ProviderException {
	String server = getStringProperty("mux");
	String port = getStringProperty("muxport");

	// Without a mux host there is nothing to connect to; callers receive null and must treat it as
	// not connected.
	if (server == null || server.length() == 0) {
	    getProviderContext().debugWarning(
		"IMProvider: connection failed: server not specified.");
	    return null;
	}
	StringBuffer host = new StringBuffer();
	// For mux host1 and muxport 1234, this yields host1:1234.
	host.append(server).append(":").append(port);
	String username = getUsername();
	String password = getToken(request);

	// The shared listener receives the session's callbacks.
	return factory.getSession(host.toString(), username,
	    password, IMListener.getInstance());
    }

    public String getUsername() throws ProviderException {
	String username = null;
	String authMethod = getStringProperty("authMethod");
	// Only idsvr and ldap are accepted; any other non-null value raises ProviderException, while a
	// null property throws NullPointerException here.
	if (authMethod.equals("idsvr")) {
	    // The authUsernameAttr property names the attribute whose value, read through
	    // getStringAttribute, becomes the user name.
	    username = getStringAttribute(getStringProperty("authUsernameAttr"));
	} else if (authMethod.equals("ldap")) {
	    username = getStringProperty("username");
	} else {
	    throw new ProviderException("invalid authMethod: " + authMethod);
	}
	return username;
    }
    /**
     * Returns the credential that matches getUsername: the current SSO token id for idsvr, or the
     * decrypted stored password for ldap. Every failure, including an invalid authMethod, reaches
     * the caller wrapped in a ProviderException.
     */
    public String getToken(HttpServletRequest request) throws ProviderException {
	try {
	    String s;
	    String authMethod = getStringProperty("authMethod");
	    if (authMethod.equals("idsvr")) {
		s = SSOTokenManager.getInstance().createSSOToken(request).getTokenID().toString();
	    } else if (authMethod.equals("ldap")) {
		String pw = getStringProperty("password");
		// A null or empty stored password is passed through unchanged, since there is nothing to
		// decrypt.
		if (pw == null || pw.length() == 0) {
		    s = pw;
		} else {
		    s = (String)AccessController.doPrivileged(
			new DecryptAction(pw));
		}
	    } else {
		throw new ProviderException("invalid authMethod: " + authMethod);
	    }
	    return s;
	} catch (Exception e) {
	    throw new ProviderException("IMProvider.getToken", e);
	}
    }

    /**
     * Sets up a conference through the session's conference service and sends one invite with msg
     * as its only part, addressed to both the initiator and the invitee. The shared listener gets
     * conference events and invite-status replies. A CollaborationException is rewrapped as
     * ProviderException, which getContent then logs.
     */
    private void startConference(CollaborationSession session,
	String initiator, String invitee, String msg)
	throws ProviderException {

	try {
	    ConferenceSession cs = (ConferenceSession) session.accessService("conference");
	    Conference conf = cs.setupConference(IMListener.getInstance(), 30);
	    Message inviteMessage = conf.createInviteMessage();
	    MessagePart part = inviteMessage.newPart();
	    inviteMessage.setOriginator(initiator);
	    part.setContent(msg);
	    inviteMessage.addPart(part);
	    inviteMessage.addRecipient(initiator);
	    inviteMessage.addRecipient(invitee);
	    conf.invite(30, inviteMessage, IMListener.getInstance());

	} catch (CollaborationException ce) {
	    throw new ProviderException("IMProvider.startConference:", ce);
	}
    }
}
