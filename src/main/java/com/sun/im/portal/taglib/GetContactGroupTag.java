package com.sun.im.portal.taglib;

import com.sun.im.service.CollaborationException;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.PersonalContact;
import com.sun.im.service.PersonalStoreFolder;
import com.sun.im.service.PersonalStoreSession;
import com.sun.im.service.Presence;
import com.sun.im.service.PresenceHelper;
import com.sun.im.service.PresenceSession;
import com.sun.im.service.PresenceTuple;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;

/**
<BLOCKQUOTE>
This tag collects the contacts of the named contact group together
with their presence information, as a sorted collection of
TaglibContact objects.
</BLOCKQUOTE>

@property:tag:GetContactGroupTag group="IM"
*/

public class GetContactGroupTag
    extends BaseIMTagSupport {

    /**
     * Empty array used only to give toArray its element type.
     */
    static final PersonalContact[] aPersonalContactArray =
        new PersonalContact[0];

    private String mGroup;

/**
<BLOCKQUOTE>
The name of the contact group, or a context variable holding it.
</BLOCKQUOTE>

@property:tag:setGroup type="java.lang.String" required="true" rtexprvalue="true"
*/
    public void setGroup(String g) { if ((g != null) && (g.length() > 0)) { mGroup = g; } }

    public GetContactGroupTag() {}

    /**
     * The group is required and may be a "$" variable. The result is a TreeSet of TaglibContact
     * sorted by IM address. An unmatched group gives an empty set, and a null session gives a null
     * result.
     */
    public int doStartTag()
	throws JspException {
	// Validate input vs. documentation.
	if (mGroup == null) {
	    throw new IMTaglibException(IMTaglibException.MISSING_VALUE, "group");
	}
	mGroup = (String)resolveParameter(mGroup);
	Collection taglibContacts = new TreeSet();
	CollaborationSession session = null;
	try {
	    session = getCollaborationSession();
	    if (session == null) {
		processResult(null);
		return(SKIP_BODY);
	    }
	    PresenceSession ps = (PresenceSession)session.accessService("presence");
	    PersonalStoreSession pss = (PersonalStoreSession)session.accessService("pstore");
	    Collection contactFolders = pss.getFolders("abook");
	    Iterator i = contactFolders.iterator();
	    while (i.hasNext()) {
		PersonalStoreFolder f = (PersonalStoreFolder)i.next();
		if (!(mGroup.equals(f.getDisplayName()))) {
		    continue; // Wasn't the folder we want. Try next.
		}
		Collection entries = f.getEntries("contact");
		PersonalContact[] pcs = (PersonalContact[])entries.toArray(aPersonalContactArray);
		String[] pes = new String[pcs.length];
		for (int j = 0; j < pcs.length; j++) {
		    pes[j] = pcs[j].getAddress("im");
		}
		// fetch returns one presence document per address, in the order of pes, so index j pairs
		// each contact with its presence.
		String[] pesxml = ps.fetch(pes);
		for (int j = 0; j < pcs.length; j++) {
		    Presence p = new PresenceHelper(pesxml[j]).getPresence();
		    Collection pts = p.getTuples();
		    PresenceTuple pt = null;
		    // The loop stops at the tuple whose id equals the address. If none matches, pt holds
		    // the last tuple, and only an empty tuple set skips the contact.
		    Iterator k = pts.iterator();
		    while (k.hasNext()) {
			pt = (PresenceTuple)k.next();
			if (pt.getId().equals(pes[j])) { break; }
		    }
		    if (pt != null) {
			taglibContacts.add(new com.sun.im.portal.taglib.TaglibContact(pcs[j], pt));
		    }
		}
		// Only the first folder with a matching display name is used.
		break; // Stop searching folders since we found and processed the contacts.
	    }
	    processResult(taglibContacts);
	} catch (CollaborationException ce) {
	    // Can't read.
	    getProvider().getProviderContext().debugWarning("GetContactsGroupTag", ce);
	    processResult(null);
	} catch(Exception e) {
	    throw new IMTaglibException(e);
	} finally {
	    // The logout runs on every path, including the early return for a null session.
	    if (session != null) session.logout();
	}

	return(SKIP_BODY);
    } // end doStartTag

}
