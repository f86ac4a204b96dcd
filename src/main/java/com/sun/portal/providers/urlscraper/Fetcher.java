package com.sun.portal.providers.urlscraper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fetches the URL scraper's URL on a thread of its own: sends the request's headers that the
 * provider forwards and the cookies it keeps, reads the body and decodes it by the provider's
 * charset rules. The ruleset id names the rules of the portal's rewriter, a service of the
 * desktop that this fetcher does not apply.
 */
public class Fetcher extends Thread {

    /** Request headers recommended to forward to the fetched server. */
    private static final List RECOMMENDED_HEADERS = Arrays.asList(new String[] {
        "accept-language", "accept-charset", "user-agent"});

    private URL url;
    private URLScraperProvider provider;
    private HttpServletRequest request;
    /**
     * Volatile and written last in run, so a thread that sees true also sees content and
     * contentType, even when its join timed out.
     */
    private volatile boolean finished = false;
    private StringBuffer content = null;
    private String contentType = null;
    private URLConnection connection = null;

    public Fetcher(String url, URLScraperProvider provider, HttpServletRequest request,
            HttpServletResponse response, ResourceBundle bundle, String rulesetID)
            throws MalformedURLException {
        // A malformed URL throws here, before any thread is started.
        this.url = new URL(url);
        this.provider = provider;
        this.request = request;
        // A daemon thread, so a fetch that never ends does not keep the JVM from exiting.
        setDaemon(true);
    }

    public void run() {
        try {
            connection = url.openConnection();
            Enumeration names = request.getHeaderNames();
            while (names != null && names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (provider.forward(name,
                        RECOMMENDED_HEADERS.contains(name.toLowerCase()), Collections.EMPTY_LIST)) {
                    connection.setRequestProperty(name, request.getHeader(name));
                }
            }
            StringBuffer cookies = new StringBuffer();
            // Iterating a Hashtable is not covered by its own method locks, so the table is held
            // for the whole loop; the result reads as "a=1; b=2".
            synchronized (provider.cookieTable) {
                for (Iterator i = provider.cookieTable.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry cookie = (Map.Entry) i.next();
                    cookies.append(cookies.length() > 0 ? "; " : "")
                        .append(cookie.getKey()).append('=').append(cookie.getValue());
                }
            }
            if (cookies.length() > 0) {
                connection.setRequestProperty("Cookie", cookies.toString());
            }
            InputStream in = connection.getInputStream();
            // Read after getInputStream, which has sent the request and received the response
            // headers. Cookies go into the provider's table and are sent by later fetches.
            keepCookies(connection.getHeaderFields());
            byte[] bytes = provider.readContent(in, -1);
            in.close();
            String header = connection.getContentType();
            // Parameters are dropped: "text/html; charset=UTF-8" gives "text/html".
            String type = header == null ? null : header.split(";")[0].trim();
            // The full header is passed so its charset parameter wins over the property and a meta
            // tag.
            String encoding = provider.getContentEncoding(header, bytes, type);
            content = (encoding != null && encoding.length() != 0)
                ? new StringBuffer(new String(bytes, encoding)) : new StringBuffer(new String(bytes));
            contentType = type;
        } catch (Exception e) {
            // A failed fetch leaves content null but still finishes, so the caller gets null
            // content rather than a timeout.
            provider.getProviderContext().debugError("Fetcher.run(): " + url, e);
        }
        finished = true;
    }

    private void keepCookies(Map headers) {
        for (Iterator h = headers.entrySet().iterator(); h.hasNext(); ) {
            Map.Entry header = (Map.Entry) h.next();
            // The status line's null key fails equalsIgnoreCase and is skipped.
            if (!"Set-Cookie".equalsIgnoreCase((String) header.getKey())) {
                continue;
            }
            for (Iterator i = ((List) header.getValue()).iterator(); i.hasNext(); ) {
                // Only the name=value before the first ';' is kept; path, expiry and other
                // attributes are dropped, and an entry with no name is ignored.
                String cookie = ((String) i.next()).split(";")[0];
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    provider.cookieTable.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /** The decoded body, or null when the fetch failed. */
    public StringBuffer getContent() {
        return content;
    }

    /** The content type without its parameters. */
    public String getContentType() {
        return contentType;
    }

    /** Stops a fetch that is still running. */
    public void terminate() {
        // disconnect closes the connection so a read blocked on it can end; interrupt alone does
        // not end a read blocked on a stream.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        interrupt();
    }
}
