/*
 * Exercises XDoc on the sample document under src/test/resources: its XML and JSON output, the
 * embedded XDocBuilder and XDocEditor, and the two applets started through a proxy stub. Before
 * any test, user.home is pointed at a new temp directory, so anything the components write under
 * the home folder lands there; after all tests, DocSettings.enabled is set true. Swing work runs
 * on the event dispatch thread through invokeAndWait. The applet tests poll for up to 5 seconds
 * (100 × 50 ms) because the result they check appears only after start has returned.
 */
package com.hg.xdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.doc.DocSettings;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XDocTest {
    /**
     * Absolute, because the later assertions compare it with the filePath and pageInfo.path the
     * components keep.
     */
    static final String SAMPLE = new File("src/test/resources/sample.xdoc").getAbsolutePath();

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
    }

    @AfterClass
    public static void settingsOnDisk() {
        DocSettings.enabled = true; // the applet keeps them in memory, as in a browser
    }

    /** Starts the applet as a browser does: its stub (here also its page context) hands in one parameter. */
    static void start(final Applet applet, final String name, final String value) throws Exception {
        // A single proxy implements both AppletStub and AppletContext: getParameter answers value
        // only for the given name and null for any other, getAppletContext returns the proxy
        // itself, and every other method returns null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(XDocTest.class.getClassLoader(),
                new Class[] {AppletStub.class, AppletContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getParameter")) {
                            return name.equals(args[0]) ? value : null;
                        }
                        return m.getName().equals("getAppletContext") ? proxy : null;
                    }
                }));
        // init and start run on the event dispatch thread, and the caller waits until both have
        // returned.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.init();
                applet.start();
            }
        });
    }

    /**
     * Depth-first, in component order, appends the text of every JLabel in the tree with nothing
     * between them; other leaf components add nothing.
     */
    static String labels(Container c) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            buf.append(k instanceof JLabel ? ((JLabel) k).getText() : k instanceof Container ? labels((Container) k) : "");
        }
        return buf.toString();
    }

    @Test
    public void opensAFileAndGivesXmlAndJson() throws Exception {
        XDoc doc = new XDoc(SAMPLE);
        String xml = doc.toXml();
        // The title is checked as written in the sample, in Chinese, so the XML must keep those
        // characters.
        assertTrue(xml, xml.indexOf("<title>样例</title>") >= 0);
        assertTrue(xml, xml.indexOf("name=\"greeting\"") >= 0);
        assertTrue(xml, xml.indexOf("<a>4</a>") >= 0);
        String json = doc.toJson();
        assertTrue(json, json.indexOf("\"author\"") >= 0 && json.indexOf("\"hg\"") >= 0);
        assertTrue(json, json.indexOf("\"greeting\"") >= 0);
    }

    /** The embedded components: XDocBuilder's getXDoc answers the active document, XDocEditor's the one handed to it. */
    @Test
    public void theComponentsGiveTheirDocuments() throws Exception {
        final XDoc doc = new XDoc(SAMPLE);
        final Object[] got = new Object[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                XDocBuilder builder = new XDocBuilder();
                builder.open(SAMPLE);
                builder.create(XDocBuilder.VIEW_TYPE_TEXT);
                // The newly created text document is the active one, so its model reports "text";
                // activeIndex() - 1 then selects the document opened just before it, the sample.
                got[0] = builder.getXDoc().getModel().viewType;
                builder.activeXDoc(builder.activeIndex() - 1);
                got[1] = builder.getXDoc().getModel().filePath;
                XDocEditor editor = new XDocEditor();
                editor.setXDoc(doc);
                // The editor must hand back the very model of the XDoc it was given, which
                // assertSame checks.
                got[2] = editor.getXDoc().getModel();
            }
        });
        assertEquals("text", got[0]);
        assertEquals(SAMPLE, got[1]);
        assertSame(doc.getModel(), got[2]);
    }

    @Test
    public void theEditorAppletOpensItsDocument() throws Exception {
        XDocApplet applet = new XDocApplet();
        start(applet, "xdoc", SAMPLE);
        // Polls until the builder holds two documents or 5 seconds pass; if it never gets there,
        // the assertion below fails instead of the test hanging.
        for (int i = 0; i < 100 && applet.builder.getXDocCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(SAMPLE, applet.builder.getDocBuilder().getCurrentPage().pageInfo.path);
    }

    @Test
    public void theViewerAppletShowsThePages() throws Exception {
        XDocViewApplet applet = new XDocViewApplet();
        start(applet, "url", SAMPLE);
        // Waits for the page-count label "1P" to appear anywhere among the viewer's labels.
        for (int i = 0; i < 100 && labels(applet.viewer).indexOf("1P") < 0; i++) {
            Thread.sleep(50);
        }
        // With the labels joined, the viewer must read the title, two spaces, then "1P".
        assertEquals("样例  1P", labels(applet.viewer).trim());
    }
}
