package com.sun.im.portal.taglib;

import javax.servlet.jsp.JspException;

/**
<BLOCKQUOTE>
This tag makes one contact, a TaglibContact held in a context variable,
available to the tags inside it.
</BLOCKQUOTE>

@property:tag:ObtainContactTag group="IM"
*/

public class ObtainContactTag extends BaseIMTagSupport {

    private String mContact;
    private TaglibContact taglibContact;

    public ObtainContactTag() {}

/**
<BLOCKQUOTE>
The context variable that holds the contact.
</BLOCKQUOTE>

@property:tag:setContact type="java.lang.String" required="true" rtexprvalue="true"
*/
    public void setContact(String c) { if ((c != null) && (c.length() > 0)) { mContact = c; } }

    public TaglibContact getTaglibContact() {
	return taglibContact;
    }

    /**
     * The contact attribute is required and is resolved as a "$" variable. A plain string fails
     * the cast to TaglibContact. EVAL_BODY_INCLUDE lets nested tags read the contact through
     * getTaglibContact.
     */
    public int doStartTag()
	throws JspException {
	if (mContact == null) {
	    throw new IMTaglibException(IMTaglibException.MISSING_VALUE, "contact");
	}
	taglibContact = (TaglibContact)resolveParameter(mContact);
	return(EVAL_BODY_INCLUDE);
    } // end doStartTag

}
