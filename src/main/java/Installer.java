/*
 * Installs a local copy of a mail client applet into a directory on the user's machine, then hands
 * the browser back to a servlet. init reads the applet parameters and pulls locale strings from
 * the servlet. It then builds a status label and a Progress bar and starts a worker thread running
 * run. run asks for file permission and prepares the target directory. It then writes a launch
 * page, downloads the code archive and a properties file, and unpacks the help zip, resetting the
 * shared progress bar for each step. Every outcome ends in exit, which reports a numeric result
 * code to the servlet.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import com.sun.portal.netmail.servlet.UrlEncoder;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs as its own Runnable so the downloads happen off the thread that called init; the progress
 * bar and label fields are shared between both threads.
 */
public class Installer extends Applet implements Runnable {

    /** store the base path to the servlet */
    String servletURL;
    /** store the base path to the resources */
    String resourcesURL;
    /** store the url to the applet resources */
    String appletResourcesURL;
    /** Identifies the current session */
    String sessionId;
    /** Store the generated context.  Null for a default. */
    String context;

    /**
     * targetdir and archivefile come from applet parameters; archivefile may be replaced later, by
     * the Mac check in init or by the Java version check in run.
     */
    String targetdir;
    String archivefile;
    String helpfilesURL;
    String fgColor, bgColor;
    String charset;

    File startfile;

    /**
     * Set only when the OS parameter is exactly "Mac"; it then selects the Mac archive, the
     * two-slash file prefix and the Cookie header sent on every server request.
     */
    boolean isMacOs = false;

    /**
     * Stay empty unless running on Mac with the matching parameters, in which case each
     * URLConnection sends them as "cookiename=iPSsessionId".
     */
    String cookiename = "";
    String iPSsessionId = "";

    /** Resources for the current locale loaded from the server. */
    static ResourceBundle resources = null;
    /**
     * Replaced in initLocale from the lang, country and variant resources; used only to format
     * messages in getString(key, args).
     */
    static Locale locale = Locale.US;

    Button nextButton;
    Button backButton;
    Button cancelButton;

    Label copyStatus;
    Progress progressBar;
    Thread thread;

    String fileURL = "file:";

    /** Makes servlet url, extracts applet parameters and reads the
        applet resources.
    */
    public void init() {
        // servlet url
        try {
            // Resolving against the document base makes servletURL absolute, so later URLs built
            // from it ignore the code base they are resolved against.
            servletURL  = new URL(getDocumentBase(), "NetMailServlet").toString();
        } catch (MalformedURLException err) {
            // Internal, should be impossible.
        }

        // Applet parameters
        sessionId = getParameter("sessionid");
        targetdir = getParameter("targetdir");
        archivefile = getParameter("archivefile");
        context = getParameter("context");

        // A missing OS parameter leaves isMacOs false; any value other than "Mac" also leaves it
        // false.
        String os = getParameter("OS");
        if (os != null) {
            if (os.equals("Mac")) {
                isMacOs = true;
                archivefile = "nmui.mac.jar";
            }
        } else {
            isMacOs = false;
        }

        if (isMacOs) {
            String cn = getParameter("cookiename");
            if (cn != null)
                cookiename = cn;

            String isid = getParameter("iPSsessionID");
            if (isid != null)
                iPSsessionId = isid;
        }

        // Resources URI to read/write resources
        resourcesURL = servletURL + "?nsid=" + sessionId + "&loadResources=yes";
        // Both URLs carry the session id; loadResources gives the installer's own strings,
        // loadAppletResources gives the file saved for the installed applet.
        appletResourcesURL = servletURL + "?nsid=" + sessionId + "&loadAppletResources=yes";
        helpfilesURL = getParameter("helpfilesURL");
        fgColor = getParameter("fgColor");
        bgColor = getParameter("bgColor");
        charset = getParameter("charset");
        // Must follow the resource URL and cookie setup above, because initLocale reads
        // resourcesURL and may send the Mac cookie; getString returns "" until this succeeds.
        initLocale();

        // Define the GUI for applet
        getSize();
        setLayout(new BorderLayout());
        // Color parameters are expected as "#RRGGBB": "#FFFFFF" becomes "0xFFFFFF" for
        // Color.decode, so both must be present with a leading character.
        setBackground(Color.decode("0x"+bgColor.substring(1)));
        setForeground(Color.decode("0x"+fgColor.substring(1)));
        setFont(new Font("Dialog", Font.PLAIN, 12));

        copyStatus = new Label();
        add("North", copyStatus);

        progressBar = new Progress(0, 100);
        progressBar.setBackground(Color.lightGray);
        add("South",progressBar);

        // Start processing
        thread = new Thread(this);
        // The worker starts only after the label and progress bar exist, since run writes to both
        // at once.
        thread.start();
    }

    public void stop() {
        // Halts the worker when the browser stops the applet.
        thread.stop();
    }

    /** Create a file structure to run the local NetMail UI, create a file
     *  containing the properties for this locale and install the help
     *  files for this locale
     */
    public void run() {
        try {
        // Choose the file URL prefix used to find the local applet code archive.
            if ((System.getProperty( "os.name" )).toUpperCase().startsWith( "WINDOWS" )) {
                fileURL = "file:/";  // Windows uses one slash.
            }
            if (isMacOs) {
                fileURL = "file://";  // Mac OS uses two slashes.
            }

    // Ask for the security permission before touching local files.
            SecurityCall securityCall = null;
            try {
                // On vendors other than OTHER the permission request is a reflective call; a
                // forbidden-target failure is rethrown as SecurityException so it ends in code 3
                // below.
                securityCall = AppletSecurityCalls.askPermission( AppletSecurityCalls.FILE );
                if (AppletSecurityCalls.OTHER != securityCall.getVendor()) {
                    try {
                        securityCall.getMethod().invoke(null, securityCall.getArgs());
                    } catch (Exception exn ) {
                        if (AppletSecurityCalls.isForbiddenTargetException(exn) ) {
                            throw new SecurityException(exn.toString());
                    }
                    throw exn;
                }
            }
            } catch (SecurityException exception) {
                // SecurityException is a RuntimeException, so it is caught here first; both
                // permission failures report code 3, any other exception code 4.
                System.out.println("Installer - SecurityException - "+exception.getMessage());
                exception.printStackTrace();
                exit(3);
                return;
            } catch (RuntimeException exception) {
                System.out.println("Installer - RuntimeException - "+exception.getMessage());
                exception.printStackTrace();
                exit(3);
                return;
            } catch (Exception exception) {
                System.out.println("Installer - Exception - "+exception.getMessage());
                exception.printStackTrace();
                exit(4);
                return;
            }

            // Status texts a1 to a5 come from the server bundle and mark each install stage.
            copyStatus.setText(getString("a1"));

            File dst = new File(targetdir);
            // Creates the whole directory chain if missing; failure reports code 1.
            if (!dst.exists() && !dst.mkdirs()) {
                exit(1);
                return;
            }

            progressBar.setPosition(50);
            this.repaint();

            // access to the directory
            if (!dst.isDirectory() || !dst.canWrite()) {
                // An existing path that is a plain file, or a directory without write access,
                // reports code 2.
                exit(2);
                return;
            }

            progressBar.setPosition(100);
            this.repaint();
            progressBar.setPosition(0);
            this.repaint();

            // Create target file paths
            startfile = new File(dst, "netmail.html");
            File resFile = new File(dst, "psNetMailApplet.properties");
            File resDir = new File(dst, "help");
            // Relative to netmail.html, which sits in the same directory as help, so it resolves
            // to help/topics.htm beside the launch page.
            String  helpURL = resDir.getName() + "/topics.htm";
            File cachefile = new File(dst, "cache.dat");

            // start the installation
            copyStatus.setText(getString("a2"));
            progressBar.setPosition(0);

            // If charset is null or unsupported, the writer falls back to the platform default
            // encoding, though the page still declares the given charset.
            OutputStream copystream = new FileOutputStream(startfile);
            OutputStreamWriter out = null;
            try {
                out = new OutputStreamWriter(copystream, charset);
            } catch (Exception e) {
                out = new OutputStreamWriter(copystream);
            }
            PrintWriter p = new PrintWriter(new BufferedWriter(out));

            p.println("<html><head><title>" + getString("b") +
                "</title>"+
                "<meta http-equiv=content-type"+
                " content=\"text/html; charset=" + charset + "\"></head>"
            );
            p.println("<body text="+ fgColor +" bgcolor="+ bgColor +">");
            p.println("<h2>"+ getString("c") +"</h2>");
            p.println("<p>"+ getString("d") +"</p>");

            // Create the local netmail applet tag
            if (isMacOs) {
                // The codebase points the launched applet at the local target directory, so the
                // archive installed below must be named as this tag's archive attribute names it.
                p.println("<applet code=\"NetMail\" codebase=\"" + fileURL + dst.getAbsolutePath() + "\" archive=\"nmui.mac.jar\" height=2 width=1 mayscript>");
            } else {
                p.println("<applet code=NetMail codebase=\"" + fileURL + dst.getAbsolutePath() + "\" archive=nmui.jar height=2 width=1 mayscript>");
            }
            p.println("<param name=cabbase value=nmui.cab>");
            // Because servletURL is already absolute, this resolves to servletURL itself.
            p.println("<param name=servletURL value="+new URL(getDocumentBase(), servletURL)+">");
            if (context != null) {
                p.println("<param name=context value="+context+">");
            }
            // The installed applet reads its strings from the local properties file written by the
            // second download.
            p.println("<param name=resourcesURL value=\"" + fileURL + resFile.getAbsolutePath() + "\">");
            p.println("<param name=helpURL value=\"" + helpURL + "\">");
            p.println("<param name=cachepath value=\"" + cachefile.getAbsolutePath() + "\">");
            p.println("<param name=local value=yes>");
            p.println("</applet>");
            p.println("</html>");

            // Closing flushes the buffered writer; without it the page could be left incomplete.
            p.close();
            progressBar.setPosition(100);
            this.repaint();
            copyStatus.setText(getString("a3"));
            progressBar.setPosition(0);

            File dstFile;

            if (archivefile.equals("nmui.cab")) {
                // check the Java Version
                String jversion = System.getProperty("java.version");
                // Compares the digit after "1.": "1.1.8" gives '1' and keeps nmui.cab, "1.8.0"
                // gives '8' and switches to nmui.jar. A version such as "17" gives '9', so it also
                // switches.
                char jver = jversion.startsWith("1.") ? jversion.charAt(2) : '9';   // past 1.x, e.g. "17": '9'
                if (jver > '2') {
                    archivefile = "nmui.jar";            // nmui.jar for version > 1.2
                }
            }

            // Installation of the archivefile
            dstFile = new File(dst, archivefile);
            // The archive is fetched from the applet's own code base and saved under the same name
            // that the launch page references.
            installFile(new URL(getCodeBase(), archivefile).toString(), dstFile);

            progressBar.setPosition(100);
            this.repaint();

            // Write the resource File in the Folder
            copyStatus.setText(getString("a4"));
            progressBar.setPosition(0);

            // appletResourcesURL is absolute, so installFile fetches it from the servlet rather
            // than the code base.
            installFile(appletResourcesURL, resFile);
            progressBar.setPosition(100);

            copyStatus.setText(getString("a5"));
            progressBar.setPosition(0);

            // Write out all files needed for help with this locale in zip file.
            if (!installZipFile(helpfilesURL, resDir)) {
                // installZipFile has already called exit(1) when it returns false, so nothing more
                // is reported here.
                return;
            }
            progressBar.setPosition(100);

        // Done exit and load the locally installed netmail applet.
            exit(0);
        } catch (IOException exc) {
            // Any IOException from writing, downloading or unpacking ends the install with code 4.
            System.out.println("install IOException error:"+exc);
            exc.printStackTrace();
            exit(4);
        }
    }


    /**
     * Streams a URL to dstFile in 4096-byte chunks. The URL is resolved against the code base, so
     * relative names come from the applet's server and absolute URLs pass through unchanged.
     */
    void installFile(String fileURL, File dstFile)
    throws IOException {
        System.out.println("Copying output of " + fileURL + " to " + dstFile.getAbsolutePath());
        URLConnection fileConn = new URL(getCodeBase(), fileURL).openConnection();
        if (isMacOs) {
            fileConn.setRequestProperty("Cookie", cookiename + "=" + iPSsessionId);
        }
        InputStream in = new BufferedInputStream( fileConn.getInputStream() );
        OutputStream out = null;
        // getContentLength returns -1 when the server sends no length; progress updates are then
        // skipped but the copy still runs.
        int size = fileConn.getContentLength();
        int read = 0;

        try {
            out = new BufferedOutputStream( new FileOutputStream(dstFile) );
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                read += len;
                // Example: 8192 of 16384 bytes read sets the bar to 50.
                if (size > 0) progressBar.setPosition( 100 * read / size );
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy fails; out stays null if the file could
            // not be opened.
            in.close();
            if (out != null) out.close();
        }
    }

    /**
     * Downloads a zip and unpacks every entry under dstFile, creating directories as listed.
     * Returns false only after it has reported code 1 itself; other failures surface as
     * IOException.
     */
    boolean installZipFile(String fileURL, File dstFile)
    throws IOException {
        URL u;
        try {
            u = new URL(getCodeBase(), fileURL);
        } catch (MalformedURLException e) {
            // When relative resolution fails, fileURL is used as the file part on the document
            // base's protocol, host and port.
            u = new URL( getDocumentBase().getProtocol(),
                         getDocumentBase().getHost(),
                         getDocumentBase().getPort(), fileURL );
        }
        System.out.println("Copying zipfile output of " + u.toString() + " to " + dstFile.getAbsolutePath());
        URLConnection fileConn = u.openConnection();
        if (isMacOs) {
            fileConn.setRequestProperty("Cookie", cookiename + "=" + iPSsessionId);
        }
        // The progress wrapper sits below the zip decoder, so it counts compressed bytes arriving
        // from the network against the response length.
        ZipInputStream in = new ZipInputStream(
                                new BufferedInputStream(
                                    new ProgressInputStream(this,
                                        fileConn.getInputStream(),
                                        fileConn.getContentLength())));

        // The help directory is created before any entry is read, and the stream is closed before
        // code 1 is reported.
        if (!dstFile.exists() && !dstFile.mkdirs()) {
            in.close();
            exit(1);
            return false;
        }

        // The trailing separator keeps prefix matching exact: base "/t/help/" does not match a
        // sibling such as "/t/helpx/a".
        String basePath = dstFile.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }

        ZipEntry ze;
        while ((ze = in.getNextEntry()) != null) {
            File dst = new File(dstFile, ze.getName());
            String dstPath = dst.getCanonicalPath();
            // Canonical paths resolve "..": with base "/t/help/", entry "../a" becomes "/t/a" and
            // aborts the whole unpack. An entry naming the base directory itself passes through
            // the second test.
            if (!dstPath.startsWith(basePath) && !(dstPath + File.separator).equals(basePath)) {
                in.close();
                throw new IOException("Zip entry outside of target directory: " + ze.getName());
            }
            if (ze.isDirectory())
                dst.mkdirs();
            else {
                OutputStream out = null;
                // ze.getSize() is -1 when the entry size is unknown, which skips the per-entry
                // progress update; it writes the same bar as the stream wrapper.
                int size = (int) ze.getSize();
                int read = 0;

                try {
                    out = new BufferedOutputStream( new FileOutputStream(dst) );
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        read += len;
                        if (size > 0) progressBar.setPosition( 100 * read / size );
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    in.close();
                    throw e;
                } finally {
                    if (out != null) out.close();
                }
            }

            // Moves the zip stream to the start of the next entry.
            in.closeEntry();
        }

        in.close();
        return true;
    }

    /** Reads customization properties
    */
    void initLocale() {
        // The bundle is read once from the servlet; on failure resources stays null and every
        // getString call returns "", so the UI shows empty texts instead of failing.
        try { // Read the properties from the server file for installation locale.
            URLConnection fileConn = new URL(getCodeBase(), resourcesURL).openConnection();
            if (isMacOs) {
                fileConn.setRequestProperty("Cookie", cookiename + "=" + iPSsessionId);
            }
            resources = new PropertyResourceBundle(fileConn.getInputStream());
            // The locale parts must exist in the bundle or getString throws
            // MissingResourceException, which this catch does not handle.
            locale = new Locale( getString("lang"),
                                 getString("country"),
                                 getString("variant") );
        } catch (IOException err) {
            resources = null;
            System.out.println("Cannot read resources URL: "+err);
        }

    }

    /**
     * Returns "" for any key while no bundle is loaded; once loaded, a missing key throws again
     * with the key appended to the message.
     */
    public static String getString(String key) {
        try {
            return resources == null ? "" : resources.getString(key);

        } catch (MissingResourceException e) {
            throw new MissingResourceException(e.getMessage() + ": " + key,
                                               "NetMail",
                                               key);
        }
    }


    /**
     * Example: a pattern "Copied {0} files" with args {3} yields "Copied 3 files", formatted for
     * the loaded locale.
     */
    public static String getString(String key, Object[] args) {
        MessageFormat msg = new MessageFormat(getString(key));
        msg.setLocale(locale);
        return msg.format(args, new StringBuffer(), null).toString();
    }

    /**
     * Calls the servlet passing all data needed for a hosted applet.
     * The servlet will decide if the applet will be loaded.
     */

    void exit(int code) {
        // Reports the result through the browser: the current page is replaced by the servlet with
        // the code, and with the encoded launch page path once startfile has been set.
        showDocument( "nsid="+sessionId+
                      "&appletdone=yes"+
                      "&code="+code+
                      (startfile == null ?
                          "" :
                          "&startfile="+UrlEncoder.encode(fileURL + startfile.getAbsolutePath(), "UTF8")),
                      "_self" );
    }

    /**
     * The servlet decides what to show next; a malformed URL is dropped silently, so no page
     * change happens.
     */
    void showDocument(String servlet_params, String target) {
        try {
            // servletURL is absolute, so the code base only matters if that assumption fails.
            URL url = new URL(getCodeBase(), servletURL + "?" + servlet_params);
            getAppletContext().showDocument(url, target);
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Wraps the download stream and converts bytes read so far into a 0 to 100 bar position; a
     * length of zero or -1 disables updates.
     */
    static class ProgressInputStream extends FilterInputStream {
        int length, bytesRead;
        private final Installer installer;

        ProgressInputStream(Installer installer, InputStream in, int length) {
            super(in);
            this.installer = installer;

            bytesRead = 0;
            this.length = length;
        }

        public int read() throws IOException {
            int r = super.read();
            if (r != -1 && length > 0) {
                bytesRead++;
                // Example: with length 2000, the 500th byte moves the bar to 25.
                installer.progressBar.setPosition( 100 * bytesRead / length );
            }

            return r;
        }

        public int read(byte[] p, int r, int len) throws IOException {
            // The parameter r is reused to hold the count returned, which is -1 at end of stream
            // and then skips the update. FilterInputStream.read(byte[]) routes through this
            // method, so buffered reads are counted too.
            r = super.read(p, r, len);
            if (r > 0 && length > 0) {
                bytesRead += r;
                installer.progressBar.setPosition( 100 * bytesRead / length );
            }
            return r;
        }
    }
}
