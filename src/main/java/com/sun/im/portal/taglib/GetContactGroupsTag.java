/*
 * Collects the display names of the user's address-book folders and hands them to processResult as
 * a set sorted without regard to case. Names that differ only in case are merged into one entry. A
 * missing session or an unreadable store produces a null result instead.
 */
package com.sun.im.portal.taglib;

import com.sun.im.service.CollaborationException;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.PersonalStoreFolder;
import com.sun.im.service.PersonalStoreSession;

import java.util.Collection;
import java.util.Collections;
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
	CollaborationSession session = null;
	try {
	    session = getCollaborationSession();
	      // A null session means no mux host is configured.
	      if (session != null) {

		PersonalStoreSession pss =
		  (PersonalStoreSession)session.accessService("pstore");
	        // A missing store service is logged and then treated as having no folders.
	        if (pss == null) {
		  getProvider().getProviderContext().debugWarning(
                    "PersonalStoreSession is null");
		}
		Collection contactFolders = pss == null ? null : pss.getFolders("abook");
		if (contactFolders == null) {
		  getProvider().getProviderContext().debugWarning(
                    "contactFolders is null");
		  contactFolders = Collections.EMPTY_LIST;
		}
		// Case-insensitive ordering puts apple before Banana and keeps only the first added of
		// Work and work.
		Collection c = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		Iterator i = contactFolders.iterator();
		while (i.hasNext()) {
		    PersonalStoreFolder f = (PersonalStoreFolder)i.next();
		    c.add(f.getDisplayName());
		}
		processResult(c);
	     }
	      else {
	        processResult(null);
	      }
	} catch (CollaborationException ce) {
	    // Can't read.
	    getProvider().getProviderContext().debugWarning("GetContactsGroupsTag", ce);
	    // An unreadable store is logged and yields a null result instead of an error.
	    processResult(null);
	} catch(Exception e) {
	    throw new IMTaglibException(e);
	} finally {
	    // Logs the session out on every path once one was opened.
	    if (session != null) session.logout();
	}

	return(SKIP_BODY);
    } // end doStartTag

}
