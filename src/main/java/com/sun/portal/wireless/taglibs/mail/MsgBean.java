package com.sun.portal.wireless.taglibs.mail;

import java.util.TimeZone;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A mail message as the tags see it: a message of a folder, or a new message being written.
 */
public class MsgBean {

    private Message msg;
    private String textEncoding = null;

    /**
     * A message of a folder; the user's address and time zone are not needed to read it.
     */
    public MsgBean(Message msg, String from, TimeZone tz) {
	this.msg = msg;
    }

    /**
     * A new message of the user, from the user's address; its text's charset is set when it is
     * written.
     */
    public MsgBean(Session session, String charset, String from, TimeZone tz) throws MessagingException {
	this.msg = new MimeMessage(session);
	// With a null from, this constructor sets no From address.
	if (from != null)
	    msg.setFrom(new InternetAddress(from));
    }

    /**
     * This is the wrapped message itself, so setting a flag on it, as MoveMessageTag does, changes
     * the message in its folder.
     */
    public Message getObject() {
	return msg;
    }

    /**
     * The first sender, or "" when the message names none.
     */
    public String getFrom() throws MessagingException {
	Address[] from = msg.getFrom();
	// Only the first of several senders is shown.
	return (from == null || from.length == 0) ? "" : from[0].toString();
    }

    public String getSubject() throws MessagingException {
	String subject = msg.getSubject();
	// A message with no Subject header gives "" so callers never print null.
	return subject == null ? "" : subject;
    }

    /**
     * The message's number in its folder; 0 for a new message.
     */
    public int getMsgid() {
	return msg.getMessageNumber();
    }

    public boolean isSeen() throws MessagingException {
	return msg.isSet(Flags.Flag.SEEN);
    }

    public boolean isRecent() throws MessagingException {
	return msg.isSet(Flags.Flag.RECENT);
    }

    /**
     * The transfer encoding for the text of a message being written.
     */
    public void setTextEncoding(String textEncoding) {
	this.textEncoding = textEncoding;
    }
}
