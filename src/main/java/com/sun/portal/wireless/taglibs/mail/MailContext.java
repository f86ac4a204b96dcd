package com.sun.portal.wireless.taglibs.mail;

import java.util.Properties;
import java.util.TimeZone;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.servlet.jsp.PageContext;

/**
 * The user's mail context, kept in the session: the mail session and store, the current folder
 * and its messages.
 *
 * It is made on first use from the mail settings that the portal hands the page, a Properties
 * under the attribute "mailSettings": the JavaMail properties (mail.store.protocol,
 * mail.imap.host, mail.imap.port, ...) with mail.user and mail.password for the store, mail.from,
 * mail.charset, mail.timezone, mail.textencoding and mail.sortdirection ("down" for the newest
 * first).
 */
public class MailContext {

    public static final String SETTINGS = "mailSettings";

    /**
     * The session key is the class name, so each session holds at most one context.
     */
    private static final String CONTEXT = MailContext.class.getName();

    private Session mailSession;
    private Store mailStore;
    private FolderBean currentFolder;
    private String charset;
    private String from;
    private TimeZone timeZone;
    private String textEncoding;
    private String sortDirection;
    private String errorCode = "";

    private MailContext(Properties settings) throws Exception {
	// getInstance builds a new session from these settings instead of sharing the default one.
	mailSession = Session.getInstance(settings);
	mailStore = mailSession.getStore();
	// A missing user or password is passed on as null.
	mailStore.connect(settings.getProperty("mail.user"), settings.getProperty("mail.password"));
	Folder inbox = mailStore.getFolder("INBOX");
	inbox.open(Folder.READ_WRITE);
	currentFolder = new FolderBean(inbox);
	charset = settings.getProperty("mail.charset", "UTF-8");
	from = settings.getProperty("mail.from");
	// An unknown time zone id also gives GMT.
	timeZone = TimeZone.getTimeZone(settings.getProperty("mail.timezone", "GMT"));
	textEncoding = settings.getProperty("mail.textencoding");
	sortDirection = settings.getProperty("mail.sortdirection");
    }

    public static MailContext getContext(PageContext pageContext) throws Exception {
	// Only session scope is checked for the context, while the settings may come from any scope.
	MailContext mc = (MailContext) pageContext.getAttribute(CONTEXT, PageContext.SESSION_SCOPE);
	if (mc == null) {
	    Properties settings = (Properties) pageContext.findAttribute(SETTINGS);
	    if (settings == null)
		throw new Exception("no mail settings");
	    // If connecting fails, nothing is stored and the next call tries again.
	    mc = new MailContext(settings);
	    pageContext.setAttribute(CONTEXT, mc, PageContext.SESSION_SCOPE);
	}
	return mc;
    }

    /**
     * The current folder's messages, in the order of the user's sort direction.
     */
    public MsgBean[] getMsgsCollection() throws Exception {
	MsgBean[] msgs = MailUtils.toBeanArray(currentFolder.getFolder().getMessages(), from, timeZone);
	FetchProfile fp = new FetchProfile();
	fp.add(FetchProfile.Item.ENVELOPE);
	fp.add(FetchProfile.Item.FLAGS);
	MailUtils.prefetch(msgs, fp);
	// The direction is set on this thread just before ordering, so it matches this user's setting.
	MailUtils.setSortDirection(sortDirection);
	// inboxOrder returns the array it was given, so the cast holds.
	return (MsgBean[]) MailUtils.inboxOrder(msgs);
    }

    public Session getMailSession() {
	return mailSession;
    }

    public Store getMailStore() {
	return mailStore;
    }

    public FolderBean getCurrentFolder() {
	return currentFolder;
    }

    public String getCharset() {
	return charset;
    }

    public String getFrom() {
	return from;
    }

    public TimeZone getTimeZone() {
	return timeZone;
    }

    public String getTextEncoding() {
	return textEncoding;
    }

    public void setErrorCode(String errorCode) {
	this.errorCode = errorCode;
    }
}
