package com.sun.portal.wireless.taglibs.base;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that finds its bean, or makes a new one, and makes it available to the page under the
 * tag's id.
 */
public abstract class BeanTag extends TagSupport {

    private static final String VARIABLE_PREFIX = "$";

    /**
     * An attribute of the form $name stands for the page variable name; any other value is taken
     * as written.
     */
    protected String evalAttribute(String value) {
	if (value == null || !value.startsWith(VARIABLE_PREFIX))
	    return value;
	// findAttribute searches page, request, session and application scope in turn; an unset
	// variable gives null.
	Object obj = pageContext.findAttribute(value.substring(VARIABLE_PREFIX.length()));
	return obj == null ? null : obj.toString();
    }

    /**
     * The existing bean the tag refers to, or null when a new one is needed.
     */
    public Object findBean() throws Exception {
	// The default finds none, so doStartTag falls back to newBean.
	return null;
    }

    public Object newBean() throws Exception {
	return null;
    }

    public int doStartTag() throws JspException {
	Object bean;
	try {
	    bean = findBean();
	    if (bean == null)
		bean = newBean();
	} catch (Exception e) {
	    throw new JspException(getClass().getName() + ": " + e.getMessage(), e);
	}
	// With no id or no bean nothing is stored, but the body is still evaluated.
	if (id != null && bean != null)
	    pageContext.setAttribute(id, bean);
	return EVAL_BODY_INCLUDE;
    }
}
