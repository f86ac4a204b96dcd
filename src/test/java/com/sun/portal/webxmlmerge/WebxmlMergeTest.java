/*
 * Tests WebxmlMerge's command line. Each test writes web.xml fragments to temporary files and runs
 * the class in a separate JVM. It then checks what the command printed to standard output and
 * standard error. The first test expects the first file's DOCTYPE and distributable to survive. It
 * expects servlets from later files to follow the first file's servlets, ahead of servlet-mapping,
 * and description and welcome-file-list to be left out. The second test expects a parse error to
 * produce no output and to name the bad file and line.
 */
package com.sun.portal.webxmlmerge;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebxmlMergeTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = dir.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        // Encodes explicitly, so the bytes do not depend on the platform default.
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    /** Runs the command line in a JVM of its own and gives back {standard output, standard error}. */
    private String[] run(String... args) throws Exception {
        // Uses the java binary of the running JVM and the test's own class path, so the child
        // finds WebxmlMerge.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), WebxmlMerge.class.getName()));
        command.addAll(Arrays.asList(args));
        File o = dir.newFile(), e = dir.newFile();
        // Output goes to files, not pipes, so a full pipe buffer cannot block the child. waitFor
        // runs before either file is read.
        new ProcessBuilder(command).redirectOutput(o).redirectError(e).start().waitFor();
        return new String[] { new String(Files.readAllBytes(o.toPath())), new String(Files.readAllBytes(e.toPath())) };
    }

    @Test
    public void mergesLaterFilesIntoTheFirst() throws Exception {
        String base = write("base.xml", "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
            + "<web-app><distributable/><description/>"
            + "<servlet><servlet-name>A</servlet-name></servlet>"
            + "<servlet-mapping><servlet-name>A</servlet-name></servlet-mapping></web-app>");
        String extra = write("extra.xml", "<web-app><servlet><servlet-name>B</servlet-name></servlet>"
            + "<welcome-file-list><welcome-file>x</welcome-file></welcome-file-list></web-app>");
        String out = run(base, extra)[0];
        assertTrue(out, out.contains("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""));
        assertTrue(out, out.contains("<servlet><servlet-name>A</servlet-name></servlet>"
            + "<servlet><servlet-name>B</servlet-name></servlet><servlet-mapping>"));
        assertTrue(out, out.contains("<distributable/>"));
        assertFalse(out, out.contains("description"));
        assertFalse(out, out.contains("welcome-file"));
    }

    @Test
    public void anXmlErrorNamesTheFileAndLine() throws Exception {
        String base = write("base.xml", "<web-app><servlet/></web-app>");
        String bad = write("bad.xml", "<web-app>\n<servlet>\n</web-app>\n");
        String[] result = run(base, bad);
        // Nothing reaches standard output when a file fails to parse.
        assertEquals("", result[0]);
        assertTrue(result[1], result[1].contains("FATAL ERROR: " + bad));
        assertTrue(result[1], result[1].contains("Line: 3"));
    }
}
