/*
 * Runs the XDocStart launcher on a daemon thread against local servers and checks the results:
 * which jars end up in ~/.xdoc/lib, what the ini file holds, and which dialogs appear. The servers
 * are either Jetty with XDocServlet or a JDK HttpServer giving a fixed JNLP. setUp points
 * user.home at a new temp folder and records four SysMgr keys and the existing windows. tearDown
 * restores all of these and disposes new windows, except message dialogs. The launcher's modal
 * JOptionPane messages are either closed and collected by the closer timer, or turned into
 * failures by waitFor. Because the launcher works in the background, the tests poll files and
 * ports until they reach the expected state.
 */
package com.hg.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hg.util.SysMgr;
import com.hg.xdoc.XDocServlet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The launcher against a server on 127.0.0.1, with user.home in a temp folder. */
public class XDocStartTest {

    /**
     * Temp folder used as user.home for one test; the launcher's .xdoc folder is created under it.
     */
    private File home;
    /**
     * Folder where the launcher is expected to put the jars it downloads.
     */
    private File lib;
    private String oldHome;
    /**
     * Windows that existed before the test, so tearDown disposes only the ones created during it.
     */
    private List oldWindows;
    /**
     * Messages gathered by closer, in the order the dialogs were found.
     */
    private final List messages = new ArrayList();
    /**
     * SysMgr keys that a test may change. Their values are saved in setUp and put back in
     * tearDown, index by index in oldValues.
     */
    private final String[] keys = {"xs.jarPath", "doc.tmpPath", "serverUrl", "serverKey"};
    private final String[] oldValues = new String[keys.length];

    /** closes the launcher's message dialogs (they are modal), keeping their messages */
    private final Timer closer = new Timer(100, new ActionListener() {
        // Runs on the event dispatch thread every 100 ms once started. Only the test with a server
        // that does not answer starts it.
        public void actionPerformed(ActionEvent e) {
            Object message = message(true);
            if (message != null) {
                messages.add(message);
            }
        }
    });

    /** the message of a message dialog showing, null if none */
    private static Object message(boolean close) {
        // Scans all windows and acts on the first showing message dialog only.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && isMessage(windows[i])) {
                if (close) {
                    windows[i].dispose();
                }
                // When close is true, the dialog is disposed before its message is read; the
                // JOptionPane still holds the message.
                return ((JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0)).getMessage();
            }
        }
        return null;
    }

    private static boolean isMessage(Window w) {
        // Matches the layout JOptionPane dialogs have, with the option pane as the first child of
        // the content pane.
        return w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane;
    }

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("xdocstart").toFile();
        lib = new File(home, ".xdoc/lib");
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        for (int i = 0; i < keys.length; i++) {
            // Reads with a null default, so an unset key is saved as null and set back to null in
            // tearDown.
            oldValues[i] = SysMgr.getProperty(keys[i], null);
        }
        // Takes a snapshot of the current windows; contains() is used against it later.
        oldWindows = Arrays.asList(Window.getWindows());
    }

    @After
    public void tearDown() {
        // Stops the timer first so it no longer runs once the test is over.
        closer.stop();
        System.setProperty("user.home", oldHome);
        for (int i = 0; i < keys.length; i++) {
            SysMgr.setProperty(keys[i], oldValues[i]);
        }
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // a message dialog left open holds a launcher that exits once it is closed
            if (!oldWindows.contains(windows[i]) && windows[i].isShowing() && !isMessage(windows[i])) {
                windows[i].dispose();
            }
        }
    }

    @Test
    public void downloadsTheJarsTheServerOffersAndStartsTheEditor() throws Exception {
        File jars = new File(home, "server/lib");
        // Each file gets its own random seed, so the server's copies and the stale local copies
        // all have different bytes.
        byte[] xdoc = write(new File(jars, "xdoc.jar"), 3000, 1);
        write(new File(jars, "dom4j.jar"), 2000, 2);
        byte[] jaxen = write(new File(jars, "jaxen.jar"), 1000, 3);
        byte[] poi = write(new File(jars, "poi.jar"), 500, 4); // offered, not a start jar: loaded after the start
        write(new File(lib, "xdoc.jar"), 10, 5); // stale: other size
        byte[] dom4j = write(new File(lib, "dom4j.jar"), 2000, 6); // same size: kept
        // SysMgr settings for the jar folder and the temp folder; tearDown restores the earlier
        // values.
        SysMgr.setProperty("xs.jarPath", jars.getPath());
        SysMgr.setProperty("doc.tmpPath", new File(home, "server/tmp").getPath());

        Server server = new Server();
        // No port is set, so Jetty picks a free one; getLocalPort reads it after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new XDocServlet());
        // One servlet instance serves both the descriptor at /xdoc and the jars under /_lib/.
        context.addServlet(holder, "/xdoc");
        context.addServlet(holder, "/_lib/*");
        server.setHandler(context);
        server.start();
        try {
            String url = "http://127.0.0.1:" + connector.getLocalPort();
            // Writes the ini with serverUrl set, so the launcher connects to this server without
            // asking.
            File ini = ini(url);
            start("");
            // The launcher rewrites the ini, starting it with '#', once the start-up download is
            // done; this waits for that.
            waitFor(ini, 0);
            // poi.jar is loaded after the start, so it is waited for on its own, by its size of
            // 500.
            waitFor(new File(lib, "poi.jar"), poi.length);
            assertArrayEquals(xdoc, read(new File(lib, "xdoc.jar")));
            assertArrayEquals(dom4j, read(new File(lib, "dom4j.jar")));
            assertArrayEquals(jaxen, read(new File(lib, "jaxen.jar")));
            assertArrayEquals(poi, read(new File(lib, "poi.jar")));
            assertEquals(url, load(ini).getProperty("serverUrl"));
            // the start jars, loaded before the start (the others come after it)
            String jnlp = new java.util.Scanner(new java.net.URL(url + "/xdoc?_func=edit&_xdocstart=true").openStream(),
                    "UTF-8").useDelimiter("\\A").next();
            // The three start jars must appear next to each other, in this order, as the last
            // entries before </resources>.
            assertTrue(jnlp, jnlp.indexOf("<jar href=\"_lib/xdoc.jar\"/>\n<jar href=\"_lib/dom4j.jar\"/>\n"
                    + "<jar href=\"_lib/jaxen.jar\"/>\n</resources>") > 0);
            // the JNLP's argument started the editor with the server's address
            assertEquals(url, SysMgr.getProperty("serverUrl"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesJarNamesLeavingTheLibFolder() throws Exception {
        final List asked = new ArrayList();
        // JDK server on the loopback address; port 0 picks a free port.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getRawPath();
                // Records the raw path, so the last assertion sees exactly which URLs were
                // fetched.
                asked.add(path);
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                // /xdoc answers a JNLP with one valid jar and two names that climb out of _lib
                // with ../. /_lib/update.txt lists the same three names with size 3. Any other
                // path answers "abc", which is 3 bytes and matches the listed size.
                String text = path.equals("/xdoc") ? "<jnlp codebase=\"" + base + "\"><information><title>T</title>"
                        + "</information><resources><jar href=\"_lib/xdoc.jar\"/><jar href=\"_lib/../evil.jar\"/>"
                        + "<jar href=\"_lib/../lib2/evil.jar\"/></resources><application-desc><argument>xfunc=print"
                        + "</argument></application-desc></jnlp>"
                        : path.equals("/_lib/update.txt") ? "xdoc.jar=3\n../evil.jar=3\n../lib2/evil.jar=3\n" : "abc";
                // Passes text.length() as the byte count; this holds because every answer here is
                // ASCII.
                ex.sendResponseHeaders(200, text.length());
                ex.getResponseBody().write(text.getBytes("UTF-8"));
                ex.close();
            }
        });
        server.start();
        try {
            // Creates lib2 first, so a write to ../lib2/evil.jar would find its folder already
            // there.
            new File(home, ".xdoc/lib2").mkdirs();
            File ini = ini("http://127.0.0.1:" + server.getAddress().getPort());
            start("");
            waitFor(ini, 0);
            assertEquals(3, new File(lib, "xdoc.jar").length());
            assertFalse(new File(home, ".xdoc/evil.jar").exists());
            assertFalse(new File(home, ".xdoc/lib2/evil.jar").exists());
            // Only the descriptor, the list and xdoc.jar are requested, in that order; neither
            // evil jar is ever asked for.
            assertEquals("[/xdoc, /_lib/update.txt, /_lib/xdoc.jar]", asked.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aServerThatDoesNotAnswerIsReportedAndNothingIsStored() throws Exception {
        // Binds a free loopback port and closes it again, so nothing should be listening there
        // when the launcher connects.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        File ini = ini("http://127.0.0.1:" + port);
        // Keeps the ini's size, to check afterwards that the launcher left the file as written.
        long size = ini.length();
        // Starts closer so the modal dialogs are closed and their messages recorded, instead of
        // blocking the launcher thread.
        closer.start();
        Thread t = start("");
        // Waits at most 20 s for the launcher thread to end.
        t.join(20000);
        assertFalse("start() ends when the address dialog is closed", t.isAlive());
        // the connection error, then the dialog asking for the address (closed: no start)
        assertEquals(2, messages.size());
        // The first message must contain the launcher's connection-error text.
        assertTrue(messages.toString(), messages.get(0).toString().indexOf("连接错误") >= 0);
        // No lib folder exists, so nothing was downloaded.
        assertFalse(lib.exists());
        assertEquals(size, ini.length());
    }

    @Test
    public void theTrayListensOnTheLoopbackOnlyAndGrantsNoOtherOrigin() throws Exception {
        Process trayer = new ProcessBuilder("trayer").start(); // Debian's trayer: a system tray on the display
        try {
            // Waits up to about 10 s for the tray started above to be reported as supported.
            for (int i = 0; i < 100 && !SystemTray.isSupported(); i++) {
                Thread.sleep(100);
            }
            // the descriptor as a local .xnlp file, the jars from a file: codebase
            write(new File(home, "srv/_lib/xdoc.jar"), 3, 1);
            // Lists xdoc.jar with size 3, which matches the file written just above.
            OutputStream out = new FileOutputStream(new File(home, "srv/_lib/update.txt"));
            out.write("xdoc.jar=3\n".getBytes("ISO-8859-1"));
            out.close();
            File xnlp = new File(home, "t.xnlp");
            out = new FileOutputStream(xnlp);
            // Uses a file: codebase, so the jars are read from home/srv without any HTTP server.
            out.write(("<jnlp codebase=\"file:" + new File(home, "srv").getPath() + "\"><information><title>T</title>"
                    + "</information><resources><jar href=\"_lib/xdoc.jar\"/></resources><application-desc>"
                    + "<argument>xfunc=print</argument></application-desc></jnlp>").getBytes("UTF-8"));
            out.close();
            // Passes the path of a local .xnlp descriptor instead of an empty argument.
            start(xnlp.getPath());
            for (int i = 0; ; i++) {
                // A showing message dialog, or 300 tries at 100 ms, ends the test with that
                // dialog's message; on a timeout the message is null.
                if (message(false) != null || i == 300) {
                    throw new AssertionError(message(false));
                }
                try {
                    new Socket("127.0.0.1", XDocStart.XDOC_START_PORT).close();
                    break;
                } catch (ConnectException e) {
                    Thread.sleep(100);
                }
            }
            // args from this machine still start an instance (here: its server address)
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + XDocStart.XDOC_START_PORT
                    + "/?args=xfunc%3Dprint%26serverUrl%3Dhttp%3A%2F%2Fa.b").openConnection();
            assertEquals(200, c.getResponseCode());
            // No Access-Control-Allow-Origin header is sent, so browsers do not let scripts from
            // other origins read the answer.
            assertNull(c.getHeaderField("Access-Control-Allow-Origin"));
            assertEquals("http://a.b", SysMgr.getProperty("serverUrl"));
            try {
                // another address of this machine: only a socket on all interfaces answers there
                new Socket("127.0.0.2", XDocStart.XDOC_START_PORT).close();
                throw new AssertionError("answers on 127.0.0.2");
            } catch (ConnectException e) {
            }
        } finally {
            trayer.destroy();
        }
    }

    /**
     * Replaces the ini with a single serverUrl line in ISO-8859-1, the encoding Properties files
     * use, and creates .xdoc if needed.
     */
    private File ini(String url) throws Exception {
        File ini = new File(home, ".xdoc/XDocStart.ini");
        ini.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(ini);
        out.write(("serverUrl=" + url + "\n").getBytes("ISO-8859-1"));
        out.close();
        return ini;
    }

    /**
     * Uses a daemon thread, so a launcher that is still blocked in a dialog or still listening
     * does not keep the JVM running after the tests.
     */
    private static Thread start(final String args) {
        Thread t = new Thread() {
            public void run() {
                new XDocStart().start(args);
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** waits for the file to have the length (length 0: the ini file as the launcher saved it, comment first) */
    private static void waitFor(File f, int length) throws Exception {
        // Tries up to 300 times at 100 ms, about 30 s. A showing message dialog fails the wait at
        // once with its text.
        for (int i = 0; i < 300; i++) {
            if (message(false) != null) {
                throw new AssertionError(message(false));
            }
            // With length 0 the file must exist, because read throws on a missing file; in size
            // mode a missing file just reads as length 0.
            if (length == 0 ? new String(read(f), "ISO-8859-1").startsWith("#") : f.length() == length) {
                return;
            }
            Thread.sleep(100);
        }
        // On timeout, the failure reports the file and its current length.
        throw new AssertionError(f + " " + f.length());
    }

    private static byte[] write(File f, int size, int seed) throws Exception {
        byte[] b = new byte[size];
        // A fixed seed gives the same bytes on every run, so the expected content can be compared
        // byte for byte.
        new java.util.Random(seed).nextBytes(b);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return b;
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private static Properties load(File f) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        p.load(in);
        in.close();
        return p;
    }
}
