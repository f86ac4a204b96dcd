package com.sun.portal.wireless.taglibs.base;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

/**
 * A tag whose body is evaluated once for each element of its collection, with the element
 * available under the tag's id.
 */
public abstract class CollectionTag extends BeanTag {

    private Iterator elements = null;

    public abstract Collection findCollection() throws Exception;

    public int doStartTag() throws JspException {
	try {
	    // A fresh iterator is made on each start, so a reused tag begins again from the first
	    // element.
	    elements = findCollection().iterator();
	} catch (Exception e) {
	    throw new JspException(getClass().getName() + ": " + e.getMessage(), e);
	}
	// An empty collection skips the body.
	return nextElement() ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    public int doAfterBody() throws JspException {
	return nextElement() ? EVAL_BODY_AGAIN : SKIP_BODY;
    }

    private boolean nextElement() {
	if (!elements.hasNext())
	    return false;
	Object element = elements.next();
	// The attribute keeps the last element after the loop ends.
	if (id != null)
	    pageContext.setAttribute(id, element);
	return true;
    }
}
