/*
 * Renders a channel's content from a configured URL, reading `file:` URLs from the local disk and
 * fetching any other URL on a background `Fetcher` that is started and joined with a timeout. Both
 * paths pick a character encoding through `getContentEncoding`. That method checks, in order, a
 * `charset=` in a content type, then the `inputEncoding` property, then a `<meta>` charset for
 * HTML, XML or WML. Both paths then pass the text through the `ContentFilter` chosen for the
 * content type. `getContent` stores the resource bundle in `bundle` before either path runs; the
 * HTTP path hands it to the `Fetcher`, and both paths use it for localized error text. Property
 * reads go through `getPropertyValue`, which shares the cached filter list `pflist` across calls.
 */
package com.sun.portal.providers.urlscraper;

import com.sun.portal.desktop.RequestThreadLocalizer;
import com.sun.portal.providers.ProfileProviderAdapter;
import com.sun.portal.providers.ProviderException;
import com.sun.portal.providers.context.ProviderContextException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLScraperProvider extends ProfileProviderAdapter {

    private ResourceBundle bundle = null;
    /**
     * Client and locale property filters cached by `getPropertyValue`; it is reused only while no
     * request is bound to the current thread.
     */
    private List pflist = null;
    /**
     * Size of each read chunk in `readContent` when no length is given; it is not a limit on the
     * total size.
     */
    private final int CONTENT_BUFFER_SIZE = 2048;
    Hashtable cookieTable = new Hashtable();
    /**
     * Fallback extension-to-type pairs, used by `getFileContentType` only when the platform file
     * name map has no match. Matching is a suffix test on the lowercased name, and the first match
     * wins, so "Page.HTM" gives "text/html".
     */
    protected static String[][] typeTable = {
        {".html", "text/html"},
        {".htm", "text/html"},
        {".gif", "image/gif"},
        {".txt", "text/plain"},
        {".jpg" , "image/jpeg"},
        {".xml", "text/xml"},
        {".wml", "text/vnd.wap.wml"}
    };


    /**
     * Timeout in seconds: `getHttpContent` multiplies it by 1000 for `join`, so 30 waits 30000 ms.
     * With `Thread.join` semantics a value of 0 waits without limit.
     */
    protected int getTimeout() throws ProviderException {
        return getIntegerProperty("timeout");
    }

    protected String getURL() throws ProviderException {
        return getPropertyValue("url");
    }

    protected String getRuleSetID() throws ProviderException {
        return getPropertyValue("urlScraperRulesetID");
    }

    /**
     * True when the caller already recommends forwarding, or when the name appears in
     * `headersToForward` (an `equals` match, so case-sensitive for strings). The list is only
     * consulted, and so must be non-null, when `recommendedToForward` is false.
     */
    protected boolean forward(String headerName, boolean recommendedToForward,
            List headersToForward) {
        if (recommendedToForward) {
            return true;
        }
        if (headersToForward.contains(headerName)) {
            return true;
        }
        return false;
    }

    public String getInputEncoding() throws ProviderException {
        return getPropertyValue("inputEncoding");
    }

    /**
     * Tries the client- and locale-filtered lookup first, then falls back to the plain lookup when
     * that yields null or the filter list cannot be obtained.
     */
    private String getPropertyValue(String propname) throws ProviderException {
        String value = null;
        try {
            // The filter list is refetched on every call made during a request, since it depends
            // on that request's client and locale, and also on the very first call. Outside a
            // request the cached list is reused.
            if (RequestThreadLocalizer.getRequest() != null || pflist == null) {
                pflist = getProviderContext().getClientAndLocalePropertiesFilters();
            }
            value = getStringProperty(propname, pflist);
        } catch (ProviderContextException ex) {
            if (getProviderContext().isDebugWarningEnabled()) {
                getProviderContext().debugWarning(
                        "URLScraperProvider.getProperty():" + "couldn't get the "
                        + "ClientandLocalePropertiesFilters List", ex);
            }
        }
        if (value == null) {
            value = getStringProperty(propname);
        }
        return value;
    }

    /**
     * Indicates whether the URLScraperProvider can be rendered.
     *
     * @param request the http servlet request.
     * @return true if rendering is possible; otherwise false.
     */
    public boolean isPresentable(HttpServletRequest request) {
        return true;
    }

    /**
     * Gets the content for the provider as a StringBuffer.
     * The content is obtained from the configured url.
     * @param servletRequest the http servlet request.
     * @param servletResponse the http servlet response.
     * @throws ProviderException when the provider properties could not be
     * read.
     * @return the content for the provider.
     */
    public StringBuffer getContent(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse) throws ProviderException {

        StringBuffer content = new StringBuffer();

        bundle = getResourceBundle();
        String url = this.getURL();
        String protocol = null;
        try {
            // The protocol is the text before the first ':'. With no colon, `indexOf` returns -1,
            // `substring` throws, `protocol` stays null and the URL goes down the HTTP branch.
            protocol = url.substring(0, url.indexOf(':'));
        } catch (IndexOutOfBoundsException ex) {
        }
        // Compared case-insensitively, so "FILE:/x" is also read from disk.
        if ((protocol != null) && protocol.equalsIgnoreCase("file")) {
            String file;
            try {
                // Get the path starting at the first '/'. e.g. url=file:/bla/foo
                file = url.substring(url.indexOf('/'));
            } catch (IndexOutOfBoundsException ioob) {
                // Reached when a `file:` URL has no '/', such as "file:foo".
                getProviderContext().debugError(
                        "URLScraperProvider.getContent(): Unsupported URL type.");
                content.append(bundle.getString("unsupportedurl"));
                return content;
            }
            try {
                content = getFileAsBuffer(file);
            } catch (UnsupportedEncodingException ex) {
                getProviderContext().debugError(
                        "URLScraperProvider.getContent():Unsupported Encoding.");
                content = content.append(bundle.getString("unsupportedencoding"));
            } catch (IOException ex) {
                getProviderContext().debugError(
                        "URLScraperProvider.getContent():"
                        + "IOException received.");
                // An I/O failure returns null rather than a localized message, unlike the other
                // error cases.
                return null;
            }
            return content;
        } else {
            try {
                // `InterruptedException` arrives either when the timeout expires before the fetch
                // finishes or when the wait itself is interrupted; both show the timeout text.
                content = getHttpContent(servletRequest, servletResponse, url);
            } catch (InterruptedException e) {
                getProviderContext().debugError("URLScraperProvider.getContent(): fetcher did not finish!", e);
                content.append(bundle.getString("timeout"));
            } catch (MalformedURLException e) {
                getProviderContext().debugError("URLScraperProvider.getContent(): ", e);
                content.append(bundle.getString("unsupportedurl"));
            }

        }
        return content;

    }

    /**
     * Runs the fetch on a separate `Fetcher`, waits up to the timeout, then filters the fetched
     * text by the content type the fetcher reports. An unfinished fetch is turned into
     * `InterruptedException` so the caller shows the timeout message. It relies on `bundle` having
     * been set by `getContent`.
     */
    protected StringBuffer getHttpContent(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse, String url)
            throws InterruptedException, MalformedURLException, ProviderException {

        StringBuffer content = new StringBuffer();
        String rulesetID = getRuleSetID();
        Fetcher fetcher = new Fetcher(url, this, servletRequest, servletResponse,
        bundle, rulesetID);
        fetcher.start();
        try {
            fetcher.join(getTimeout() * 1000);
            if (fetcher.isFinished()) {
                content = fetcher.getContent();
                ContentFilter contentFilter = null;
                // A null result from the fetcher is returned as is, without filtering.
                if (content != null) {
                    contentFilter = ContentFilterImpl.getInstance(fetcher.getContentType());
                    if (getProviderContext().isDebugMessageEnabled()) {
                        getProviderContext().debugMessage("URLScraperProvider.getContent():ContentFilterClassName=" + contentFilter.getClass().getName());
                    }
                    content = contentFilter.filter(content);
                }
            } else {
                throw new InterruptedException("URLScraperProvider.getFetcherContent(): fetcher did not finish!");
            }
        } finally {
            // Runs on success, timeout or filter failure alike, so a still-running fetcher is
            // stopped rather than left working after the request.
            if (fetcher.isAlive()) {
                fetcher.terminate();
            }
            fetcher = null;
        }
        return content;
    }

    //Returns the file if the name is valid
    protected File getFile(String fileName) {
        File file = null;
        try {
            file = new File(fileName);
            if (file.exists() && file.isFile() && file.canRead()) {
                return file;
            }
        } catch (SecurityException e) {
            getProviderContext().debugError("URLScraperProvider.getFile(): ", e);
        } catch (NullPointerException e) {
            getProviderContext().debugError("URLScraperProvider.getFile(): Null path name ", e);
        }
        return null;

    }

    //Returns the file as a StringBuffer
    protected StringBuffer getFileAsBuffer(String fileName)
            throws IOException, ProviderException {
        File file = null;
        FileInputStream is = null;
        try {
            file = getFile(fileName);
            if (file != null) {
                is = new FileInputStream(file);
                byte[] fileData = null;
                fileData = readContent(is, -1);
                String contentType = getFileContentType(file);
                // No header type exists for a file, so the null first argument skips the
                // `charset=` step; only the property or a meta tag can set the encoding.
                String contentEncoding = getContentEncoding(null, fileData, contentType);
                // Closed here, before decoding, and set to null so the `finally` block does not
                // close it a second time.
                if (is != null) {
                    is.close();
                    is = null;
                }

                StringBuffer ret = null;
                if ((contentEncoding != null) && (contentEncoding.length() != 0)) {
                    ret = new StringBuffer(new String(fileData, contentEncoding));
                } else {
                    // With no encoding found, the bytes are decoded with the platform default
                    // charset.
                    ret = new StringBuffer(new String(fileData));
                }
                return ContentFilterImpl.getInstance(contentType).filter(ret);
            } else {
                getProviderContext().debugError("URLScraperProvider.getFileAsBuffer(): getFile() returned null");
                return null;
            }
        } catch (NegativeArraySizeException e) {
            getProviderContext().debugError("URLScraperProvider.getFileAsBuffer():", e);
            return null;
        } catch (FileNotFoundException ex) {
            getProviderContext().debugError("URLScraperProvider.getFileAsBuffer():", ex);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return null;
    }

    /**
     * Chooses the encoding by precedence: a `charset=` in `contentType`, then the `inputEncoding`
     * property, then a meta tag guess for markup types. For example, `text/html; charset="UTF-8"`
     * yields the text after `charset=`, which is `"UTF-8"`; the surrounding quotes are stripped,
     * giving UTF-8.
     */
    protected String getContentEncoding(String contentType, byte[] contentBytes, String actualContentType)
            throws ProviderException {
        String contentEncoding = null;
        if (contentType != null) {
            int charsetIndex = contentType.indexOf("charset=");
            if (charsetIndex != -1) {
                contentEncoding = contentType.substring(
                        charsetIndex + "charset=".length()).trim();
                if ((contentEncoding != null)
                        && (contentEncoding.length() != 0)) {
                    if (contentEncoding.startsWith("\"")
                            && contentEncoding.endsWith("\"")) {
                        contentEncoding = contentEncoding.substring(1,
                                contentEncoding.length() - 1);
                    }
                    return contentEncoding;
                }
            }
        }

        // check if input encoding was set as a provider property.
        contentEncoding = getInputEncoding();
        // An empty property value is treated as unset.
        if ((contentEncoding != null) && (contentEncoding.length() != 0)) {
            return contentEncoding;
        }

        // if the Content-Type field does not specify a charset encoding
        // and if the Content-Type is an html, xml or wml type
        // then try to make a good guess from the contentBytes
        if (actualContentType != null
                && (actualContentType.equalsIgnoreCase("text/html")
                || actualContentType.equalsIgnoreCase("text/xml")
                || actualContentType.equalsIgnoreCase("application/xml")
                || actualContentType.equalsIgnoreCase("text/vnd.wap.wml"))) {
            contentEncoding = getContentEncodingFromContentBytes(contentBytes);
        }

        return contentEncoding;
    }

    // Looks for the first <meta ...> tag declaring a charset, e.g.
    // <meta http-equiv="Content-Type" content="text/html; charset=XXX">
    protected String getContentEncodingFromContentBytes(byte[] contentBytes) {

        String foundContentEncoding = null;
        String content = null;
        content = new String(contentBytes);
        content = content.toLowerCase();
        int offset = 0;
        // Original-case copy, so the returned name keeps its case; it is sliced with indices found
        // in the lowercased copy.
        String encodingOrigCaseContent = new String(contentBytes);

        while (true) {

            // Look for <meta
            int metaIndex = content.indexOf("<meta", offset);
            if (metaIndex == -1) {
                break;
            }
            // Look for ">"
            int closingTagIndex = content.indexOf(">", metaIndex);
            if (closingTagIndex == -1) {
                break;
            }
            String origHead = encodingOrigCaseContent.substring(metaIndex,
                    closingTagIndex);
            String head = origHead.toLowerCase();

            // Look for charset=
            int charsetIndex = head.indexOf("charset=");
            if (charsetIndex != -1) {
                int si = charsetIndex + "charset=".length();
                // Skips one optional opening quote before the name.
                if (si < head.length() && head.charAt(si) == '"') {
                    si++;
                }
                int ei = si;
                while (ei < head.length()
                        && (Character.isLetterOrDigit(head.charAt(ei))
                        || (head.charAt(ei) == '-')
                        || (head.charAt(ei) == '_'))) {
                    ei++;
                }

                if (ei > si) {
                    foundContentEncoding = origHead.substring(si, ei);
                }
                // The search ends at the first tag with `charset=`, even if no valid name followed
                // it.
                break;
            }

            // Resumes the search after this tag's '>'.
            offset = closingTagIndex + 1;
        }
        return foundContentEncoding;
    }

    /**
     * Asks the platform file name map first, then `typeTable`; it returns null when neither
     * recognizes the name.
     */
    private String getFileContentType(File file) {
        String contentType = null;
        String extension = null;

        try {
            extension = file.getName();
        } catch (NullPointerException e) {
        }
        if (extension == null) {
            return contentType;
        }

        try {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            if (fileNameMap.getContentTypeFor(file.getName()) != null) {
                contentType = fileNameMap.getContentTypeFor(file.getName());
            }
        } catch (NullPointerException e) {
        }

        if (contentType == null) {
            extension = extension.toLowerCase();
            for (int i = 0; i < typeTable.length && contentType == null; i++) {
                if (extension.endsWith(typeTable[i][0])) {
                    contentType = typeTable[i][1];
                }
            }
        }
        return contentType;
    }

    /**
     * Reads until `read` returns 0 or -1, appending each chunk to a growing byte stream. A
     * `length` other than -1 only sizes the per-read buffer; a negative value other than -1 throws
     * `NegativeArraySizeException`, which `getFileAsBuffer` catches.
     */
    byte[] readContent(InputStream stream, int length) throws IOException {
        byte[] temp = new byte[CONTENT_BUFFER_SIZE];
        byte[] buf;
        if (length != -1) {
            buf = new byte[length];
        } else {
            buf = new byte[CONTENT_BUFFER_SIZE];
        }
        int bytesRead = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        while ((bytesRead = stream.read(buf)) > 0) {
            bout.write(buf, 0, bytesRead);
            bytesRead = 0;
        }
        byte[] contentBytes = bout.toByteArray();
        if (bout != null) {
            bout.close();
            bout = null;
        }
        return contentBytes;
    }
}
