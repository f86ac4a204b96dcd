package com.sun.im.portal.taglib;

import com.sun.im.service.CollaborationException;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.PersonalStoreFolder;
import com.sun.im.service.PersonalStoreSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;

/**
@property:tag:GetContactGroupsTag group="IM"
*/

public class GetContactGroupsTag
    extends BaseIMTagSupport {

    public GetContactGroupsTag() {}

    public int doStartTag()
	throws JspException {
	try {
	    CollaborationSession session = getCollaborationSession();
	      if (session != null) {

		PersonalStoreSession pss =
		  (PersonalStoreSession)session.accessService("pstore");
	        if (pss == null) {
		  getProvider().getProviderContext().debugWarning(
                    "PersonalStoreSession is null");
		}
		Collection contactFolders = pss.getFolders("abook");
		if (contactFolders == null) {
		  getProvider().getProviderContext().debugWarning(
                    "contactFolders is null");
		}
		Collection c = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		Iterator i = contactFolders.iterator();
		while (i.hasNext()) {
		    PersonalStoreFolder f = (PersonalStoreFolder)i.next();
		    c.add((Object)f.getDisplayName());
		}
		session.logout();
		processResult((Object)c);
	     }
	      else {
	        processResult(null);
	      }
	} catch (CollaborationException ce) {
	    // Can't read.
	    getProvider().getProviderContext().debugWarning("GetContactsGroupsTag", ce);
	    processResult(null);
	} catch(Exception e) {
	    throw new IMTaglibException(e);
	}

	return(SKIP_BODY);
    } // end doStartTag

}
