/*
 * Provides a message bean for a page, in one of three ways. newBean builds an empty MsgBean from
 * the mail context's session, charset, sender, time zone and text encoding. findBean looks up an
 * existing message by msgid or index, or falls back to the base tag's lookup. When an id is set, a
 * bean it finds is also stored as a page attribute under that id.
 */
package com.sun.portal.wireless.taglibs.mail;

import com.sun.portal.wireless.taglibs.base.BeanTag;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;

public class MessageTag extends BeanTag {
    
    String msgid = null;
    String index = null;

    public Object newBean() throws Exception {
	MailContext mc = MailContext.getContext(pageContext);
	Session mailsession = mc.getMailSession();
	MsgBean mb = new MsgBean(mailsession, mc.getCharset(), mc.getFrom(), mc.getTimeZone());
	mb.setTextEncoding(mc.getTextEncoding());
	return mb;
    }

    public void setMsgid(String msgid) {
	this.msgid = evalAttribute(msgid);
    }

    public void setIndex(String index) {
	this.index = evalAttribute(index);
    }

    public Object findBean() throws Exception {
	MailContext mc = MailContext.getContext(pageContext);
	if (msgid != null) {
	    int idx = 0;
	    // msgid is a message number in the current folder, and JavaMail numbers messages from 1.
	    // Text that is not a number throws NumberFormatException.
	    idx = Integer.parseInt(msgid);
	    Folder folder = mc.getCurrentFolder().getFolder();
	    Message msg = folder.getMessage(idx);
	    MsgBean bean = new MsgBean(msg, mc.getFrom(), mc.getTimeZone());
	    if (id != null)
		pageContext.setAttribute(id, bean);
	    return bean;
	} else if (index != null) {
	    int idx = 0;
	    idx = Integer.parseInt(index);
	    MsgBean[] msgs = mc.getMsgsCollection();
	    // index is a zero-based position in the context's message array, which may have been
	    // sorted or reversed; for example "0" gives the first entry shown.
	    MsgBean bean = msgs[idx];
	    if (id != null) 
		pageContext.setAttribute(id, bean);
	    return bean;
	} else 
	    return super.findBean();
    }
}
