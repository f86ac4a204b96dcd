/*
 * Outputs the IM server address as host:port: normally the configured mux host and port, or
 * localhost with the secure netlet IM port in secure mode.
 */
package com.sun.im.portal.taglib;

import com.sun.portal.providers.ProviderException;
import com.sun.portal.providers.jsp.JSPProvider;

import javax.servlet.jsp.JspException;

/**
@property:tag:GetIMServerTag group="IM"
*/

public class GetIMServerTag extends BaseIMTagSupport {

    public GetIMServerTag() {}

    public int doStartTag()
	throws JspException {
        JSPProvider p = getProvider();
	if (getSecureMode()) {
	   // With a netlet IM port of 200, this outputs localhost:200.
	   processResult("localhost:"+getSecureIMPort());
	} else {
          try {
	     processResult(p.getStringProperty("mux") + ":" +
	         p.getStringProperty("muxport"));
	  } catch(ProviderException pe) {
	     throw new IMTaglibException(pe);
	  }
	}
	return(SKIP_BODY);
    } // end doStartTag

}
