/*
 * Hands the mail context's current message beans to the base collection tag as a list backed by
 * that array.
 */
package com.sun.portal.wireless.taglibs.mail;

import com.sun.portal.wireless.taglibs.base.CollectionTag;

import java.util.Arrays;
import java.util.Collection;

public class MessagesTag extends CollectionTag {

    public Collection findCollection() throws Exception {
	MailContext mc = MailContext.getContext(pageContext);
	MsgBean[] msgs = mc.getMsgsCollection();
	return Arrays.asList(msgs);
    }
}
