/*
 * Drives the document viewer: opening files, streams and HTTP URLs, showing load and draw errors,
 * and painting gradient fills. Viewer records the Jpd it is handed; shown polls for it, and
 * errorShown polls for an option-pane dialog and closes it. Both poll for up to 200 × 50 ms, so
 * results that arrive after open returns are still seen. Plug and Broken are element plug-ins
 * named by class in the document, used to check links added while drawing and failures while
 * drawing. Each viewer is created on the event thread.
 */
package com.hg.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.jpd.Item;
import com.hg.jpd.Jpd;
import com.hg.jpd.JpdViewer;
import com.hg.swing.gradient.RadialPaint;
import com.hg.util.Messages;
import com.hg.xdoc.ExtEle;
import com.hg.xdoc.XDocViewer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ViewerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void home() throws Exception {
		// Points user.home at a fresh temporary folder before any viewer is created.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
	}

	/** A plug-in: its paint adds a link where it draws. */
	public static class Plug extends ExtEle {
		public void paint(Graphics2D g) {
			// Adds a link over the area it draws; page 0 is expected to list it after the
			// document's own link.
			addHref(g, new Rectangle(0, 0, 10, 10), "http://127.0.0.1/p");
		}
	}

	/** A plug-in that fails while its page is drawn. */
	public static class Broken extends ExtEle {
		public void paint(Graphics2D g) {
			// Fails on each paint, so drawing a page with this element raises the error.
			throw new IllegalStateException("broken plug-in");
		}
	}

	/** The viewer, keeping the pages it is handed to show. */
	static class Viewer extends XDocViewer {
		Jpd shown;

		public void setJpd(Jpd jpd) {
			// Passes the pages on as normal, then records them so tests can wait for and inspect
			// them.
			super.setJpd(jpd);
			shown = jpd;
		}
	}

	static Viewer viewer() throws Exception {
		final Viewer[] v = new Viewer[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				v[0] = new Viewer();
			}
		});
		return v[0];
	}

	static Jpd shown(Viewer viewer) throws Exception {
		// Polls up to 200 times, 50 ms apart, about ten seconds, until pages are recorded.
		for(int i = 0; i < 200 && viewer.shown == null; i++) Thread.sleep(50);
		assertTrue("no pages shown", viewer.shown != null);
		return viewer.shown;
	}

	/** Waits for the error dialog, closes it and returns its text. */
	static String errorShown() throws Exception {
		for(int n = 0; n < 200; n++) {
			Window[] windows = Window.getWindows();
			for(int i = 0; i < windows.length; i++) {
				// An error dialog is a showing JDialog whose first content component is a
				// JOptionPane.
				if(windows[i] instanceof JDialog && windows[i].isShowing()
						&& ((JDialog)windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
					String text = String.valueOf(((JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0)).getMessage());
					// Disposing the dialog lets the next call wait for a new one rather than find
					// this one again.
					windows[i].dispose();
					return text;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no error shown");
	}

	@Test
	public void viewerLaysOutAndDrawsThePages() throws Exception {
		Viewer viewer = viewer();
		// Resolved against the working directory, so the test runs from the project root.
		viewer.open(new File("src/test/resources/viewer/pages.xdoc").getAbsolutePath());
		Jpd jpd = shown(viewer);
		assertEquals(400, jpd.width);
		// The source is the document XML and still holds the plug-in element named plug.
		assertTrue(jpd.getSource(), jpd.getSource().indexOf("name=\"plug\"") > 0);
		assertEquals("[head]", jpd.getPage(0).getItems(Item.FIELD).toString());
		assertEquals("http://127.0.0.1/h", ((Item)jpd.getPage(0).getItems(Item.LINK).get(0)).name);
		// Link 0 comes from the document, link 1 from Plug's paint.
		assertEquals("http://127.0.0.1/p", ((Item)jpd.getPage(0).getItems(Item.LINK).get(1)).name); //added by the plug-in
	}

	/**
	 * Gradient fills start at the left and top of their bounds; a radial fill of a flat shape is
	 * made; a radial fill follows the drawing transform.
	 */
	@Test
	public void gradientsFollowTheirBounds() {
		Rectangle r = new Rectangle(10, 50, 100, 100);
		// The bounds span x 10 to 110 and y 50 to 150. Type 1 starts at (10 + 100 / 2, 50) = (60,
		// 50); type 0 starts at (10, 150).
		assertEquals(new Point2D.Float(60, 50), ((GradientPaint) GradientPaints.createGradientPaint(r, 1, 0, Color.red, Color.blue)).getPoint1());
		assertEquals(new Point2D.Float(10, 150), ((GradientPaint) GradientPaints.createGradientPaint(r, 0, 0, Color.red, Color.blue)).getPoint1());
		// A zero-height shape still gets a radial fill instead of failing.
		assertNotNull(GradientPaints.createGradientPaint(new Rectangle(0, 0, 100, 0), 4, 0, Color.red, Color.blue));

		BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.translate(10, 10);
		g.scale(2, 2);
		g.setPaint(new RadialPaint(new Point2D.Float(5, 5), 5, new float[] { 0, 1 }, new Color[] { Color.red, Color.blue }));
		g.fillRect(0, 0, 10, 10);
		g.dispose();
		// the center (5, 5) is drawn at 10 + 2 * 5 = 20
		Color c = new Color(bi.getRGB(20, 20));
		// The center takes the first color, red, so red is high and blue low.
		assertTrue(c.toString(), c.getRed() > 200 && c.getBlue() < 50);
	}

	@Test
	public void aMissingOrUnreadableFileShowsItsError() throws Exception {
		Viewer viewer = viewer();
		File missing = new File(tmp.getRoot(), "missing.xdoc");
		viewer.open(missing.getPath());
		// The message names the missing path as given.
		assertEquals(Messages.format("doc.NotFound", missing.getPath()), errorShown());
		File bad = tmp.newFile("bad.xdoc");
		FileWriter w = new FileWriter(bad);
		w.write("no document");
		w.close();
		viewer.open(bad.getPath());
		assertTrue(errorShown().length() > 0);
		// After a failed open, no pages have been handed to the viewer.
		assertNull(viewer.shown);
		// an error while drawing a page shows, and no partial pages
		viewer.open(new ByteArrayInputStream(("<xdoc><body><element left='0' top='0' width='9' height='9' type='"
				+ Broken.class.getName() + "'/></body></xdoc>").getBytes("UTF-8")), "xdoc");
		assertEquals("broken plug-in", errorShown());
		assertNull(viewer.shown);
		// JpdViewer reports the same unreadable file with its own message.
		JpdViewer pages = new JpdViewer();
		pages.open(bad.getPath());
		assertEquals("Not a jpd file", errorShown());
	}

	@Test
	public void anImageBesideADocumentReadOverHttpShows() throws Exception {
		final File dir = tmp.getRoot();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "dot.png"));
		FileWriter w = new FileWriter(new File(dir, "a.xdoc"));
		w.write("<xdoc width='100' height='100'><body><string left='10' top='10' width='20' height='20' src='dot.png'/></body></xdoc>");
		w.close();
		final StringBuffer served = new StringBuffer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				served.append(ex.getRequestURI().getPath()).append(' ');
				// Serves each request from the temporary folder, using the request path as the
				// file name.
				byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			Viewer viewer = viewer();
			viewer.open("http://127.0.0.1:" + server.getAddress().getPort() + "/a.xdoc");
			shown(viewer);
			// dot.png is resolved against the document's URL, so the image is fetched from the
			// same server.
			assertTrue(served.toString(), served.indexOf("/dot.png") >= 0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aRepeatShowsAsTheRunMakesIt() throws Exception {
		// The param property sets who to ripe, and the list repeats its string once for each fruit
		// in the data.
		String xml = "<xdoc><properties><property name='param'>who=ripe</property></properties>"
				+ "<data><![CDATA[<data><fruit>apple</fruit><fruit>pear</fruit></data>]]></data><body><list for='/data/fruit'>"
				+ "<string name='row' left='10' top='10' width='200' height='20' text='${$who} ${.}'/></list></body></xdoc>";
		Viewer viewer = viewer();
		viewer.open(new ByteArrayInputStream(xml.getBytes("UTF-8")), "xdoc");
		Jpd jpd = shown(viewer);
		List rows = jpd.getPage(0).getItems(Item.FIELD);
		assertEquals(2, rows.size());
		// Each repeated row evaluates ${$who} ${.} against its own fruit.
		assertEquals("ripe apple", ((Item)rows.get(0)).value);
		assertEquals("ripe pear", ((Item)rows.get(1)).value);
		// The source keeps the template's list, not the expanded rows.
		assertTrue(jpd.getSource().indexOf("for=\"/data/fruit\"") > 0);
	}
}
