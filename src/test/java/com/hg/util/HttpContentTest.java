/*
 * Runs a JDK HttpServer on loopback for the whole class and checks how HttpContent works out the
 * mime type, charset and file name, from the response headers or else from the path. The handler
 * counts requests in hits and puts the count in every body, so repeated fetches can be told apart.
 * Paths ending in .xdoc get a text type with a GBK charset, /get paths get an attachment name, and
 * /missing paths get a 404. The second test uses hits to show that ConfigFile fetches a remote URL
 * only once, and that HgConfig falls back to a config bundled with the classes.
 */
package com.hg.util;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;

import org.junit.*;

import com.sun.net.httpserver.*;

public class HttpContentTest {
    private static HttpServer server;
    /**
     * Shared by all tests and raised by the server's handler thread.
     */
    private static int hits;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                hits++;
                // The body carries the request count; for example, the third request answers
                // "body3".
                byte[] body = ("body" + hits).getBytes();
                if (path.endsWith(".xdoc")) {
                    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=\"GBK\"");
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    if (path.startsWith("/get"))
                        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"R.PDF\"");
                }
                ex.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static HttpContent get(String path) throws IOException {
        // A 404 shows up as an IOException from this call, as the /missing case expects.
        return new HttpContent((HttpURLConnection) new URL(url(path)).openConnection());
    }

    @Test
    public void typeAndNameComeFromTheHeadersElseFromThePath() throws Exception {
        HttpContent c = get("/d/a%20b.xdoc");
        // The path ends in .xdoc, so the type is xdoc even though the header says text. The quoted
        // GBK charset comes out without quotes, and %20 in the name is decoded to a space.
        assertEquals("xdoc", c.getMimeType());
        assertEquals("GBK", c.getCharset());
        assertEquals("a b.xdoc", c.getFileName());
        // with a query, a text answer stays text
        assertEquals("txt", get("/d/a.xdoc?id=1").getMimeType());
        c = get("/get?id=1");
        // The Content-Disposition name wins over the path /get, and the type comes from its
        // extension in lower case.
        assertEquals("R.PDF", c.getFileName());
        assertEquals("pdf", c.getMimeType());
        c = get("/img/pic.png");
        assertEquals("png", c.getMimeType());
        // An octet-stream answer with no charset gives an empty string.
        assertEquals("", c.getCharset());
        try {
            get("/missing.txt");
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void configFilesReadRemoteAndClassSourcesOnce() throws Exception {
        String u = url("/conf/cache.conf");
        int before = hits;
        String first = new String(StreamUtil.readBytes(new ConfigFile(u).openStream()));
        assertEquals(first, new String(StreamUtil.readBytes(new ConfigFile(u).openStream())));
        // Both reads together add only one request, so the second ConfigFile was served without
        // fetching again.
        assertEquals(before + 1, hits);
        // The key is unset, so the config bundled with the classes as xdoc.conf is read instead.
        InputStream in = HgConfig.getConfIn("no.such.key", HgConfig.getInnerConf("xdoc.conf"));
        assertTrue(new String(StreamUtil.readBytes(in), "UTF-8").indexOf("doc.downJar=") >= 0);
        try {
            // An inner config that does not exist gives a FileNotFoundException.
            HgConfig.getConfIn("no.such.key", HgConfig.getInnerConf("missing.conf"));
            fail();
        } catch (FileNotFoundException e) {
        }
    }
}
