/*
 * Checks that a document model survives being written and read back in each supported form: XML
 * text, JSON, files picked by extension, plain text, PNG, PDF and documents fetched over HTTP.
 * fullModel builds one model with a value in each field the tests inspect. Most checks serialize
 * the result again with Serializer.toXml and compare whole strings, so a lost or altered field
 * shows as a difference. The HTTP test starts a local server on a free port and changes the
 * doc.server and serverUrl settings, restoring both in finally so later tests see the old values.
 * Failing sources are expected to raise HgException.
 */
package com.hg.doc;

import static org.junit.Assert.*;

import com.hg.util.HgException;
import com.hg.util.SysMgr;
import com.lowagie.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocIOTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a document holding every field the format carries */
    static DocModel fullModel() {
        DocModel m = new DocModel();
        m.info.title = "T";
        m.info.author = "A";
        m.info.organization = "O";
        // The embedded newline checks that line breaks in the info block come back unchanged.
        m.info.description = "two\nlines";
        m.info.time = 12345;
        m.viewType = "table";
        m.pageWidth = 300;
        m.pageHeight = 400;
        m.inlineImports = false;
        m.properties.put("p", "v");
        m.attributes.put("a", "b");
        BindingItem item = new BindingItem("rows");
        // The '>' and '?' in the query check that markup characters in item attributes are escaped
        // and restored.
        item.attributes.put("sql", "select 1 where 2 > ?");
        item.items.add(new BindingItem("sub"));
        m.items.add(item);
        m.data = "<data><a>1</a></data>";
        RectElement rect = new RectElement(m);
        rect.left = 5;
        StringElement s = new StringElement(m);
        // Carriage return, line feed, tab, the markup characters and a double quote must all
        // round-trip exactly; the text export and the read-back check rely on this value.
        s.setAttribute("text", "l1\r\nl2\t<&>\"");
        // An attribute name containing a space must also survive the round trip.
        s.setAttribute("odd name", "x");
        rect.children.add(s);
        m.body.children.add(rect);
        // A plain DocElement sits beside the rect, so the body holds two kinds of element.
        DocElement e = new DocElement(m);
        e.setAttribute("color", "#ff0000");
        m.body.children.add(e);
        return m;
    }

    @Test
    public void writeThenReadGivesTheSameDocument() throws Exception {
        DocModel m = fullModel();
        String xml = Serializer.toXml(m, true);
        DocModel back = Serializer.read(xml);
        // Comparing the re-serialized XML with the first output checks every field at once,
        // without a check per field.
        assertEquals(xml, Serializer.toXml(back, true));
        assertEquals("two\nlines", back.info.description);
        // The layout height comes from pageHeight, 400.
        assertEquals(400, back.getLayout().height);
        // getElements lists the rect first and its nested string second, so index 1 is the string
        // whose text is checked.
        assertEquals("l1\r\nl2\t<&>\"", ((BoxElement) back.getElements().get(1)).getText());
        assertEquals("sub", ((BindingItem) back.findItem("rows").items.get(0)).name);
        // JSON must carry the same fields as XML: the model goes to JSON, back to a model, and
        // must then give the identical XML.
        assertEquals(xml, Serializer.toXml(JsonWriter.read(JsonWriter.toJson(m)), true));
        // through files, in the format the extension names
        String[] exts = {"xdoc", "json"};
        for (int i = 0; i < exts.length; i++) {
            File f = new File(tmp.getRoot(), "a." + exts[i]);
            // saveTo picks the format from the extension, and DocIO.read is given the file's URI
            // rather than a plain path.
            Loader.saveTo(m, f.getPath());
            assertEquals(xml, Serializer.toXml(DocIO.read(f.toURI().toString(), ""), true));
        }
    }

    @Test
    public void writesTextAndImages() throws Exception {
        DocModel m = fullModel();
        File txt = new File(tmp.getRoot(), "a.txt");
        DocIO.write(m, txt.getPath());
        // Only the string element contributes text here; its text is followed by a CRLF line end.
        assertEquals("l1\r\nl2\t<&>\"\r\n", DocIO.readText(txt.getPath()));
        // The extension is matched regardless of case, and JPEG maps to jpg.
        assertEquals("jpg", DocWriter.formatFor("x/a.JPEG"));
    }

    /** The drawn formats show the document as its run makes it with its own parameters. */
    @Test
    public void savedImageIsTheRun() throws Exception {
        DocModel m = new DocModel();
        // The param property gives who the value World, which the text expression uses.
        m.properties.put("param", "who=World");
        TextElement s = new TextElement(m);
        s.setAttribute("text", "Hello ${$who}");
        s.width = 200;
        s.height = 30;
        m.body.children.add(s);
        File png = new File(tmp.getRoot(), "a.png");
        Loader.saveTo(m, png.getPath());
        java.io.ByteArrayOutputStream run = new java.io.ByteArrayOutputStream();
        DocWriter.write(RowFactory.run(m), run, "png");
        // The saved PNG must equal, byte for byte, the PNG of the run model, so the file shows the
        // evaluated text rather than the template.
        assertArrayEquals(run.toByteArray(), java.nio.file.Files.readAllBytes(png.toPath()));
    }

    @Test
    public void writesPdfAPageADrawnPage() throws Exception {
        DocModel m = fullModel();
        StringElement s = new StringElement(m);
        // A top of 500 lies below the page height of 400, which forces a second page.
        s.top = 500;
        s.setAttribute("text", "page 2");
        m.body.children.add(s);
        // Removes the bindings that fullModel adds, so the PDF is built from the elements alone.
        m.items.clear();
        File pdf = new File(tmp.getRoot(), "a.pdf");
        DocIO.write(m, pdf.getPath());
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        // The second page keeps the document's page size of 300 by 400.
        assertEquals(300, reader.getPageSize(2).getWidth(), 0);
        assertEquals(400, reader.getPageSize(2).getHeight(), 0);
    }

    @Test
    public void readsFromHttpAndTheDocumentServer() throws Exception {
        final byte[] xdoc = Serializer.toXml(fullModel(), false).getBytes("UTF-8");
        final byte[] json = JsonWriter.toJson(new DocModel()).getBytes("UTF-8");
        // A one-slot array, so the anonymous handler can record the last requested path.
        final String[] asked = {""};
        // Port 0 lets the system choose a free port; the real port is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                asked[0] = path;
                // Only /j serves the JSON of an empty model; every other path serves the fullModel
                // XML.
                byte[] body = path.equals("/j") ? json : xdoc;
                // Paths ending in none.xdoc get a 404 with no body (length -1).
                if (path.endsWith("none.xdoc")) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", path.equals("/j") ? "application/json" : "text/xml");
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Saves both settings so the finally block can put them back.
        String docServer = SysMgr.getProperty("doc.server", null);
        String serverUrl = SysMgr.getProperty("serverUrl", null);
        try {
            assertEquals("T", DocIO.read(base + "/a.xdoc", "").getTitle());
            // the type comes from the response, not the path
            assertEquals("page", DocIO.read(base + "/j", "").viewType);
            try {
                DocIO.read(base + "/none.xdoc", "");
                fail();
            } catch (HgException e) {
                // not found
            }
            // A relative path is resolved against doc.server, so ./d/a.xdoc is requested as
            // /xdoc/d/a.xdoc.
            SysMgr.setProperty("doc.server", base + "/xdoc");
            SysMgr.setProperty("serverUrl", "");
            assertEquals("T", DocIO.read("./d/a.xdoc", "").getTitle());
            assertEquals("/xdoc/d/a.xdoc", asked[0]);
            // without doc.server: the server that started the program
            SysMgr.setProperty("doc.server", "");
            // With doc.server empty, serverUrl is used, and /xdoc is still placed before the
            // relative path.
            SysMgr.setProperty("serverUrl", base);
            asked[0] = "";
            assertEquals("T", DocIO.read("./d/a.xdoc", "").getTitle());
            assertEquals("/xdoc/d/a.xdoc", asked[0]);
            // With neither setting, a relative path has no server to resolve against and must
            // fail.
            SysMgr.setProperty("serverUrl", "");
            try {
                DocIO.read("./d/a.xdoc", "");
                fail();
            } catch (HgException e) {
                // no server known
            }
        } finally {
            SysMgr.setProperty("doc.server", docServer);
            SysMgr.setProperty("serverUrl", serverUrl);
            server.stop(0);
        }
    }

    @Test
    public void missingAndMalformedSourcesFail() throws Exception {
        File bad = tmp.newFile("bad.xdoc");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("<xdoc><body><string".getBytes("UTF-8"));
        out.close();
        // These are a missing file, a truncated XML file, truncated JSON given inline as the
        // source, and an empty string; each must raise HgException with a message.
        String[] sources = {new File(tmp.getRoot(), "none.xdoc").getPath(), bad.getPath(), "{\"body\": [", ""};
        for (int i = 0; i < sources.length; i++) {
            try {
                DocIO.read(sources[i], "");
                fail(sources[i]);
            } catch (HgException e) {
                assertNotNull(e.getMessage());
            }
        }
        // XML with another root is the data of an empty document
        DocModel data = DocIO.read("<r><a>1</a></r>", "");
        assertEquals("1", ExprEvaluator.eval("${/r/a}", data));
        assertEquals(0, data.getElements().size());
    }
}
