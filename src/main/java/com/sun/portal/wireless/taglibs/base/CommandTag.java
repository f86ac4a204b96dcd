package com.sun.portal.wireless.taglibs.base;

import javax.servlet.jsp.JspException;

/**
 * A tag that runs a command and makes its result, a Boolean, available under the tag's id.
 */
public abstract class CommandTag extends BeanTag {

    public abstract boolean execute() throws JspException;

    public int doStartTag() throws JspException {
	// execute may release the tag, which clears its id
	String resultId = id;
	Boolean result = Boolean.valueOf(execute());
	if (resultId != null)
	    pageContext.setAttribute(resultId, result);
	// The body is never evaluated; only the result is stored.
	return SKIP_BODY;
    }
}
