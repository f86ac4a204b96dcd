/*
 * Common base for the IM JSP tags. It stores the id, urlencode and scope attributes, resolves
 * dollar-prefixed parameters from page attributes, and routes each tag's result through
 * processResult. Session, user name and token calls are delegated to the IMProvider stored in the
 * page under the JSPProvider attribute, with failures wrapped in IMTaglibException. Secure mode
 * and secure ports are computed once and cached as page attributes, and both port getters fill
 * that cache together through getIMNetletRule, which reads the user's netlet rules.
 */
package com.sun.im.portal.taglib;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.im.portal.provider.IMProvider;
import com.sun.im.portal.util.NetletRule;
import com.sun.im.service.CollaborationException;
import com.sun.im.service.CollaborationSession;
import com.sun.portal.providers.jsp.JSPProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class BaseIMTagSupport extends TagSupport {
    /**
     * A parameter starting with this marker names a page attribute: for $grp, the attribute grp is
     * looked up.
     */
    private static final String VARIABLE_PREFIX      = "$";
    /**
     * Page-attribute keys that serve as a per-page cache for the secure-mode and secure-port
     * methods.
     */
    private static final String SECURE_MODE = "secureMode";

    private static final String SECURE_DOWNLOAD_PORT = "secureDownloadPort";

    private static final String SECURE_PORT = "securePort";
    /**
     * When set, results are stored as this attribute instead of being written to the page output.
     */
    protected String mId                             = null;
    protected String urlencode                       = null;
    /**
     * Scope used when storing the result under mId.
     */
    protected int    mScope = PageContext.PAGE_SCOPE;

    public BaseIMTagSupport() {
    }

    /**
     * Null or empty ids are ignored, so output still goes to the page.
     */
    public void setId(String id) {
	if ((id != null) && (id.length() > 0)) {
	    mId = id;
	}
    }

    public void setUrlencode(String urlencode) {
	if ((urlencode != null) && (urlencode.length() > 0)) {
	    this.urlencode = urlencode;
	}
    }

    public void setScope(String scope) {
	// Any unrecognised non-null value resets the scope to page; matching ignores case, so Session
	// selects session scope.
	if (scope != null) {           
	    mScope = PageContext.PAGE_SCOPE;
	    if(scope.equalsIgnoreCase("request")) {
		mScope = PageContext.REQUEST_SCOPE;
	    }
	    else if(scope.equalsIgnoreCase("session")) {
		mScope = PageContext.SESSION_SCOPE;
	    }
	    else if(scope.equalsIgnoreCase("application")) {
		mScope = PageContext.APPLICATION_SCOPE;
	    }
	}
    }

    /**
     * URL-encodes the result's string form with the response's character encoding, but only when
     * urlencode is exactly true. It then stores the result under mId in mScope, or prints it when
     * no id was given. A null result removes the attribute, and when printed it appears as the
     * text null.
     */
    protected void processResult(Object result)
	throws IMTaglibException {
	if ((result != null) && (urlencode != null) &&
	    (urlencode.equals("true"))) {
	    String encoding =
		pageContext.getResponse().getCharacterEncoding();
	    try {
		// With UTF-8, the text a b&c becomes a+b%26c.
		result = URLEncoder.encode(result.toString(), encoding);
	    } catch (UnsupportedEncodingException uee) {
		throw new IMTaglibException(uee);
	    }
	}            

	if (mId != null) {            
	    if (result != null) {
		pageContext.setAttribute(mId, result, mScope);
	    } else {
		pageContext.removeAttribute(mId, mScope);
	    }
	} else {
	    try {
		pageContext.getOut().print(result);
	    } catch (IOException e) {
		throw new IMTaglibException(e);
	    }
	}
    }

    protected boolean isContextVariable(String parameter) {
	if (parameter != null) {
	    return parameter.startsWith(VARIABLE_PREFIX);
	} else {
	    return false;
	}
    }

    /**
     * Returns the attribute named after the marker, searched across all scopes by findAttribute,
     * or returns the parameter unchanged when it has no marker. A marked name with no attribute
     * raises MISSING_VALUE.
     */
    protected Object resolveParameter(String parameter) throws IMTaglibException {
	if (isContextVariable(parameter)) {
	    String var = parameter.substring(VARIABLE_PREFIX.length());
	    Object obj = pageContext.findAttribute(var);
	    if (obj == null) {
		throw new IMTaglibException(IMTaglibException.MISSING_VALUE, var);
	    }
	    return obj;
	} else {
	    return parameter;
	}
    }

    /**
     * Strips the marker without any lookup: $grp gives grp, and plain text is returned as is.
     */
    protected String getVariable(String parameter) {
	if (isContextVariable(parameter)) {
	    return parameter.substring(VARIABLE_PREFIX.length());
	} else {
	    return parameter;
	}
    }

    /**
     * Returns null when the page has no JSPProvider attribute; the cast fails if the attribute
     * holds another provider type.
     */
    protected IMProvider getProvider()
    {
	return((IMProvider)pageContext.getAttribute("JSPProvider"));
    }

    protected CollaborationSession getCollaborationSession()
	throws IMTaglibException, CollaborationException {
	try {
	    // May return null when no mux host is configured, so callers must check.
	    return getProvider().getCollaborationSession(
		(HttpServletRequest)pageContext.getRequest());
	} catch(CollaborationException ce) {
	    // CollaborationException is rethrown untouched so tags can treat it as unreadable data;
	    // everything else becomes IMTaglibException.
	    throw ce;
	} catch (Exception e) {
	    throw new IMTaglibException(e);
	}
    }

    public String getUsername() throws IMTaglibException {
	try {
	    return getProvider().getUsername();
	} catch (Exception e) {
	    throw new IMTaglibException(e);
	}
    }
    public String getToken() throws IMTaglibException {
	try {
	    return getProvider().getToken(
		(HttpServletRequest)pageContext.getRequest());
	} catch (Exception e) {
	    throw new IMTaglibException(e);
	}
    }

    /**
     * Secure mode is true when the request has secure=yes or carries the x-ps-gw-url header. The
     * answer is cached in page scope, so later calls skip these checks.
     */
    protected boolean getSecureMode() {
        Object sm;
        // check if we already have secureMode, otherwise check in request
        // parameters and gateway url
        if((sm = pageContext.getAttribute(SECURE_MODE)) != null) {
           return ((Boolean)sm).booleanValue();
        }
        HttpServletRequest request =
            (HttpServletRequest) pageContext.getRequest();
        String secure = request.getParameter("secure");
        if(secure != null && secure.equals("yes")) {
           pageContext.setAttribute(SECURE_MODE, Boolean.TRUE);
           return true;
        }
        String gateway_url = request.getHeader("x-ps-gw-url");
        if(gateway_url != null) {
           pageContext.setAttribute(SECURE_MODE, Boolean.TRUE);
           return true;
        }
        pageContext.setAttribute(SECURE_MODE, Boolean.FALSE);
        return false;
    }

    protected String getSecureDownloadPort()
	throws IMTaglibException {
        Object v;
        // check if we already have secureDownloadPort, otherwise perform
        // getIMNetletRule to find about all secure ports
        if((v = pageContext.getAttribute(SECURE_DOWNLOAD_PORT)) != null) {
           return (String) v;
        }
        // Fills both cached ports at once, so a later getSecureIMPort call finds its value without
        // another lookup.
        getIMNetletRule();
        return (String)pageContext.getAttribute(SECURE_DOWNLOAD_PORT);
    }

    protected String getSecureIMPort()
	throws IMTaglibException
    {
        Object v;
        // check if we already have securePort, otherwise perform getIMNetletRule
        // to find about all secure ports
        if((v = pageContext.getAttribute(SECURE_PORT)) != null) {
           return (String) v;
        }
        getIMNetletRule();
        return (String)pageContext.getAttribute(SECURE_PORT);
    }

    /**
     * Looks up the user through the SSO token from the request and takes the first netlet rule
     * whose text starts with the channel's netletRule property followed by a pipe. In the
     * pipe-separated fields, the third gives the download port: true means the user's default
     * netlet port, and otherwise it is the text before the first colon. The fourth field gives the
     * IM port, also taken before its first colon. For name|a|100:b|200:c, the download port is 100
     * and the IM port is 200.
     */
    private void getIMNetletRule() throws IMTaglibException {
        try {
           String secureIMPort = "";
           String secureDownloadPort = "";
           SSOToken token = SSOTokenManager.getInstance().
                createSSOToken((HttpServletRequest) pageContext.getRequest());
           AMStoreConnection connection = new AMStoreConnection(token);
           AMUser user = connection.getUser(token.getPrincipal().getName());
           Set rules = user.getAttribute(NetletRule.NETLET_RULE);
           JSPProvider p = getProvider();
           String ruleName = p.getStringProperty("netletRule");
           String rulePrefix = ruleName + "|";
           Iterator i;
           String strRule = "";

           boolean found = false;
           for(i = rules.iterator(); i.hasNext();) {
             strRule = (String)i.next();
             if(strRule.startsWith(rulePrefix)) {
               found = true;
               break;
             }
           }
           // An unmatched rule name stops with an error naming the rule and the channel; the catch
           // below wraps it again.
           if(!found) { 
             throw new IMTaglibException("Undefined netletRule ("+ruleName+")"+
                 " in channel "+p.getName());
           }
           StringTokenizer st = new StringTokenizer(strRule, "|");
           // Skips the rule name and the second field, which is not used.
           st.nextToken();
           st.nextToken();
           String downloadinfo = st.nextToken();
           if(downloadinfo.equals("true")) {
              secureDownloadPort = user.getStringAttribute(
                   NetletRule.NETLET_DEFAULT_PORT);
           } else {
              StringTokenizer st1 = new StringTokenizer(downloadinfo, ":");
              secureDownloadPort = st1.nextToken();
           }
           // now the actual rule
           String ruleinfo = st.nextToken();
           StringTokenizer st2 = new StringTokenizer(ruleinfo, ":");
           secureIMPort = st2.nextToken();

           // save the required ports in the context
           pageContext.setAttribute(SECURE_PORT, secureIMPort);
           pageContext.setAttribute(SECURE_DOWNLOAD_PORT,
                secureDownloadPort);
        } catch (Exception  e) {
           throw new IMTaglibException(e);
        }
    }

    /**
     * Ignores case: TRUE or True give true, while null or any other text gives false.
     */
    static boolean toBoolean(String name) {
        return ((name != null) && name.toLowerCase().equals("true"));
    }

}
