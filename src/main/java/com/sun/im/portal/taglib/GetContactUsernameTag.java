/*
 * Outputs the user name of the contact held by the nearest enclosing ObtainContactTag, and fails
 * when used outside one.
 */
package com.sun.im.portal.taglib;

import javax.servlet.jsp.JspException;

/**
@property:tag:GetContactUsernameTag group="IM"
*/

public class GetContactUsernameTag extends BaseIMTagSupport {

    public GetContactUsernameTag() {}

    public int doStartTag()
	throws JspException {
	// Searches up through every enclosing tag, not just the direct parent.
	ObtainContactTag parent = (ObtainContactTag)
	    findAncestorWithClass(this, ObtainContactTag.class);
	if (parent == null) {
	    throw new IMTaglibException(0, "getContactUsername not inside obtainContact");
	}
	processResult(parent.getTaglibContact().getUsername());
	return(SKIP_BODY);
    } // end doStartTag

}
