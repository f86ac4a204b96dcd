/*
 * Tests the URL scraper channel against a JDK HttpServer on a free local port and against files in
 * a temporary folder. The one handler serves the same page for every path, in UTF-8 with a
 * declared charset for /utf8 and in ISO-8859-1 with none otherwise, sets a session cookie, and
 * records the Cookie and Accept-Language headers of each request in seen. content sets the url
 * property and returns what getContent renders, and the timeout property is 1, so the channel
 * gives up on /slow, which sleeps three seconds.
 */
package com.sun.portal.providers.urlscraper;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class URLScraperProviderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HttpServer server;
    private final List<String> seen = new ArrayList<String>();
    private MockHttpServletRequest request;
    private URLScraperProvider channel;

    private static final String PAGE = "<html><head><title>t</title></head><body><p>caf\u00e9</p></body></html>";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                // A missing header is concatenated as the word null, so a first request without
                // cookie records null fr.
                seen.add(ex.getRequestHeaders().getFirst("Cookie") + " " + ex.getRequestHeaders().getFirst("Accept-Language"));
                if (path.equals("/slow")) {
                    try { Thread.sleep(3000); } catch (InterruptedException e) { }
                }
                String charset = path.equals("/utf8") ? "UTF-8" : "ISO-8859-1";
                byte[] body = PAGE.getBytes(charset);
                ex.getResponseHeaders().add("Content-Type", path.equals("/utf8") ? "text/html; charset=UTF-8" : "text/html");
                ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        request = new MockHttpServletRequest();
        request.addHeader("Accept-Language", "fr");
        request.addHeader("X-Private", "secret");
        channel = new URLScraperProvider();
        channel.init("URLScraper", request);
        channel.setStringProperty("timeout", "1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String content(String url) throws Exception {
        channel.setStringProperty("url", url);
        StringBuffer content = channel.getContent(request, new MockHttpServletResponse());
        // getContent may return null, for instance for a missing file, and that null is passed on.
        return content == null ? null : content.toString();
    }

    private String http(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String file(String name, String text, String charset) throws Exception {
        File f = new File(dir.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(charset));
        out.close();
        return "file:" + f.getPath();
    }

    @Test
    public void showsTheBodyOfAFetchedPageInItsCharset() throws Exception {
        // The /utf8 page names its charset; /latin names none, so the inputEncoding property
        // decides, and only the inner markup of the body is shown.
        assertEquals("<p>caf\u00e9</p>", content(http("/utf8")));
        channel.setStringProperty("inputEncoding", "ISO-8859-1");
        assertEquals("<p>caf\u00e9</p>", content(http("/latin")));
        // The second fetch carries the sid cookie set by the first, and both forward the user's
        // Accept-Language.
        assertEquals("[null fr, sid=42 fr]", seen.toString());
    }

    @Test
    public void aSlowServerOrABadUrlGivesItsMessage() throws Exception {
        // A server slower than the timeout and a malformed URL each give their message instead of
        // content.
        assertEquals("The content of this channel did not arrive in time.", content(http("/slow")));
        assertEquals("The URL of this channel is not supported.", content("http://[bad"));
    }

    @Test
    public void showsALocalFile() throws Exception {
        // A local HTML file is read in the charset its meta tag names; a non-HTML file comes back
        // whole, a missing file gives null, and a relative file URL is not supported.
        assertEquals("<p>caf\u00e9</p>", content(file("page.html",
            "<html><head><meta charset=\"ISO-8859-1\"></head><body><p>caf\u00e9</p></body></html>", "ISO-8859-1")));
        assertEquals("<body>kept</body>", content(file("note.txt", "<body>kept</body>", "UTF-8")));
        assertNull(content("file:" + dir.getRoot() + "/missing.html"));
        assertEquals("The URL of this channel is not supported.", content("file:foo"));
    }

    @Test
    public void theHeaderComesBeforeThePropertyAndThePropertyBeforeTheMetaTag() throws Exception {
        byte[] meta = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">".getBytes();
        // A charset in the header wins, with quotes removed; otherwise an HTML meta tag is used,
        // while text/plain ignores it and gives null.
        assertEquals("UTF-8", channel.getContentEncoding("text/html; charset=\"UTF-8\"", meta, "text/html"));
        assertEquals("Shift_JIS", channel.getContentEncoding("text/html", meta, "text/html"));
        assertNull(channel.getContentEncoding("text/plain", meta, "text/plain"));
        channel.setStringProperty("inputEncoding", "ISO-8859-1");
        // An empty charset in the header falls to the inputEncoding property, which comes before
        // the meta tag.
        assertEquals("ISO-8859-1", channel.getContentEncoding("text/html; charset=", meta, "text/html"));
    }

    @Test
    public void theMetaSearchStopsAtTheFirstCharset() {
        // The first meta tag with a charset wins, whether it names it in content or in a charset
        // attribute; an empty value gives null instead of going on, and so does an unclosed tag.
        assertEquals("euc-JP", channel.getContentEncodingFromContentBytes(
            "<META name=a><meta content='text/html; charset=euc-JP'><meta charset=UTF-8>".getBytes()));
        assertNull(channel.getContentEncodingFromContentBytes("<meta charset=><meta charset=UTF-8>".getBytes()));
        assertNull(channel.getContentEncodingFromContentBytes("<meta charset=UTF-8".getBytes()));
    }

    @Test
    public void onlyHtmlIsCutToItsBody() {
        StringBuffer page = new StringBuffer("<html><BODY class=x>in</Body></html>");
        // Body tags are found in any case and with attributes; text/plain gives back the same
        // buffer, and HTML without a body is left as it is.
        assertEquals("in", ContentFilterImpl.getInstance("text/html").filter(page).toString());
        assertSame(page, ContentFilterImpl.getInstance("text/plain").filter(page));
        assertEquals("<p>no body</p>", ContentFilterImpl.getInstance("text/html").filter(new StringBuffer("<p>no body</p>")).toString());
    }
}
