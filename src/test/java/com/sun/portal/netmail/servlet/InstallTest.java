/*
 * Runs the mail installer servlet in an embedded Jetty server, with files from target/static
 * served by the default servlet, and drives it over plain HTTP as a signed-in user. start opens
 * the intro page once to pick up the session id nsid that later requests carry. install posts the
 * install form, opens the redirect target in an applet host whose page is captured from standard
 * output, and the tests check both that page and the files written to a temporary folder.
 */
package com.sun.portal.netmail.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import browser.AppletHost;

public class InstallTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Server server;
    private String servlet;
    private String nsid;

    @Before
    public void start() throws Exception {
        // With no default cookie handler, HttpURLConnection sends only the Cookie header set in
        // request and keeps no cookies between requests or tests.
        CookieHandler.setDefault(null);
        // Port 0 lets the server pick a free port, read back from getURI.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase("target/static");
        context.addServlet(NetMailServlet.class, "/NetMailServlet");
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
        servlet = "http://127.0.0.1:" + server.getURI().getPort() + "/NetMailServlet";
        // The intro page for bob carries nsid= followed by the session id as word characters.
        Matcher m = Pattern.compile("nsid=(\\w+)").matcher(request("", null, "bob"));
        assertTrue(m.find());
        nsid = m.group(1);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** A GET (form null) or POST of the signed-in user; a redirect gives "redirect:" and its target. */
    private String request(String query, String form, String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servlet + (query.length() > 0 ? "?" + query : "")).openConnection();
        c.setInstanceFollowRedirects(false);
        if (user != null)
            c.setRequestProperty("Cookie", "iPlanetDirectoryPro=" + user);
        if (form != null) {
            // Giving the connection output makes it a POST whose body is the form as UTF-8 bytes.
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        if (c.getResponseCode() == 302)
            return "redirect:" + c.getHeaderField("Location");
        // Other statuses are read as a body; getInputStream throws for error codes, which fails
        // the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
            body.write(b);
        return body.toString("UTF-8");
    }

    /** Posts the form, runs the applet page in the applet host and gives the page it shows. */
    private String install(String targetdir, String archive) throws Exception {
        String redirect = request("nsid=" + nsid, "targetdir=" + URLEncoder.encode(targetdir, "UTF-8") + "&archivefile=" + archive
            + "&startinstaller=Install", "bob");
        // A complete form is answered by a redirect to the applet page ending in
        // startinstaller=yes.
        assertTrue(redirect, redirect.endsWith("&startinstaller=yes"));
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is swapped for a buffer to capture the page, and restored in finally
        // even if opening the host fails.
        System.setOut(new PrintStream(shown, true));
        try {
            AppletHost host = AppletHost.open(redirect.substring("redirect:".length()), "iPlanetDirectoryPro=bob");
            host.join(5000);
            // After the five-second join, waits up to 100 times 100 ms, ten seconds in all, for
            // the closing html tag.
            for (int i = 0; i < 100 && !shown.toString().contains("</html>"); i++)
                Thread.sleep(100);
            host.close();
        } finally {
            System.setOut(stdout);
        }
        return shown.toString();
    }

    @Test
    public void installsTheClientAndShowsTheStartFile() throws Exception {
        File target = new File(dir.getRoot(), "NetMail");
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "17"); // a first release, with no minor number
        String page;
        try {
            page = install(target.getPath(), "nmui.cab");
        } finally {
            // Restored in finally so later tests see the real version.
            System.setProperty("java.version", version);
        }
        assertTrue(page, page.contains("NetMail is installed"));
        // The result page links to netmail.html in the target folder by its absolute file path.
        assertTrue(page, page.contains("file:" + new File(target, "netmail.html").getAbsolutePath()));
        assertTrue(new File(target, "nmui.jar").length() > 0);
        // Installing from the cab archive leaves nmui.jar in the folder but no nmui.cab.
        assertFalse(new File(target, "nmui.cab").exists());
        assertTrue(new File(target, "help/topics.htm").exists());
        assertTrue(new File(target, "psNetMailApplet.properties").exists());
        String start = new String(java.nio.file.Files.readAllBytes(new File(target, "netmail.html").toPath()), "UTF-8");
        assertTrue(start, start.contains("<applet code=NetMail") && start.contains("archive=nmui.jar")
            && start.contains("<param name=servletURL value=" + servlet + ">"));
    }

    @Test
    public void aFolderNameKeepsItsLetters() throws Exception {
        // A folder name with non-ASCII letters, which must reach the disk and the result page
        // unchanged.
        File target = new File(dir.getRoot(), "Courriel-\u00e9-\u65e5\u672c");
        String page = install(target.getPath(), "nmui.jar");
        assertTrue(page, page.contains("NetMail is installed") && page.contains(target.getPath()));
        assertTrue(new File(target, "netmail.html").exists());
    }

    @Test
    public void aTargetThatCannotBeMadeOrWrittenFails() throws Exception {
        File file = dir.newFile("plain");
        // A path below a plain file cannot be created, and the plain file itself is not a writable
        // folder; both failure pages offer a try-again button.
        String page = install(new File(file, "sub").getPath(), "nmui.jar");
        assertTrue(page, page.contains("NetMail could not be installed") && page.contains("could not create the folder"));
        page = install(file.getPath(), "nmui.jar");
        assertTrue(page, page.contains("not a folder that the installer can write to"));
        assertTrue(page, page.contains("name=tryagain"));
    }

    @Test
    public void missingDataSendsTheIntroBackWithItsMessage() throws Exception {
        // An empty folder is answered without a redirect to the installer; the next intro shows
        // the message once, keeps nmui.jar checked, and the intro after that no longer shows it.
        String redirect = request("nsid=" + nsid, "targetdir=&archivefile=nmui.jar&startinstaller=Install", "bob");
        assertFalse(redirect, redirect.contains("startinstaller"));
        String intro = request("nsid=" + nsid, null, "bob");
        assertTrue(intro, intro.contains("Please give a folder and choose an archive."));
        assertTrue(intro, intro.contains("checked value=nmui.jar"));
        assertFalse(request("nsid=" + nsid, null, "bob").contains("Please give a folder"));
    }

    @Test
    public void tryAgainReturnsAndExitEndsTheSession() throws Exception {
        // Try again redirects back with the same nsid and a cnt parameter; exit ends the session,
        // so a later intro no longer carries that nsid.
        String redirect = request("nsid=" + nsid, "tryagain=Try", "bob");
        assertTrue(redirect, redirect.contains("nsid=" + nsid + "&cnt="));
        assertTrue(request("nsid=" + nsid, "exit=Exit", "bob").contains("The NetMail installer has ended."));
        assertFalse(request("nsid=" + nsid, null, "bob").contains("nsid=" + nsid));
    }

    @Test
    public void bundlesAreServedAsText() throws Exception {
        // The response text is turned back into ISO-8859-1 bytes so PropertyResourceBundle can
        // read it as a properties file.
        java.util.PropertyResourceBundle bundle = new java.util.PropertyResourceBundle(
            new java.io.ByteArrayInputStream(request("nsid=" + nsid + "&loadResources=yes", null, "bob").getBytes("ISO-8859-1")));
        assertEquals("en", bundle.getString("lang"));
        assertEquals("", bundle.getString("variant"));
        assertNotNull(bundle.getString("a5"));
    }

    @Test
    public void aRequestWithoutSignInGetsTheErrorPage() throws Exception {
        // A request without the cookie, and one with a cookie for another user and no nsid, both
        // get the not-logged-in page.
        assertTrue(request("nsid=" + nsid, null, null).contains("You are not logged in."));
        assertTrue(request("", null, "mallory").contains("You are not logged in."));
    }
}
