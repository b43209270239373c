package com.hg.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.jpd.Item;
import com.hg.jpd.Jpd;
import com.hg.jpd.JpdViewer;
import com.hg.util.Messages;
import com.hg.xdoc.ExtEle;
import com.hg.xdoc.XDocViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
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
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
	}

	/** A plug-in: its shape (the left half) is filled, its paint puts a green square on the right. */
	public static class Plug extends ExtEle {
		public Shape getShape() {
			return new Rectangle(0, 0, getWidth() / 2, getHeight());
		}

		public void paint(Graphics2D g) {
			g.setColor(Color.green);
			g.fillRect(getWidth() / 2 + 5, 5, 20, 20);
			addHref(g, new Rectangle(0, 0, 10, 10), "http://127.0.0.1/p");
		}
	}

	static XDocViewer viewer() throws Exception {
		final XDocViewer[] v = new XDocViewer[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				v[0] = new XDocViewer();
			}
		});
		return v[0];
	}

	static Jpd shown(JpdViewer viewer) throws Exception {
		for(int i = 0; i < 200 && viewer.getJpd() == null; i++) Thread.sleep(50);
		assertTrue("no pages shown", viewer.getJpd() != null);
		return viewer.getJpd();
	}

	/** Waits for the error dialog, closes it and returns its text. */
	static String errorShown() throws Exception {
		for(int n = 0; n < 200; n++) {
			Window[] windows = Window.getWindows();
			for(int i = 0; i < windows.length; i++) {
				if(windows[i] instanceof JDialog && windows[i].isShowing()
						&& ((JDialog)windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
					String text = String.valueOf(((JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0)).getMessage());
					windows[i].dispose();
					return text;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no error shown");
	}

	static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void viewerLaysOutAndDrawsThePages() throws Exception {
		XDocViewer viewer = viewer();
		viewer.open(new File("src/test/resources/viewer/pages.xdoc").getAbsolutePath());
		Jpd jpd = shown(viewer);
		assertEquals(2, jpd.getPageCount()); //"next" at top 320 passes the 300 high page
		assertEquals(400, jpd.width);
		assertTrue(jpd.getSource(), jpd.getSource().indexOf("name=\"fade\"") > 0);
		BufferedImage page = jpd.getPage(0).getImage();
		assertEquals(0xff0000, rgb(page, 70, 85));
		assertTrue(rgb(page, 250, 85) >> 16 < 16 && (rgb(page, 250, 85) & 0xff) == 0xff); //radial: blue at the centre, white at the ends
		assertTrue(Integer.toHexString(rgb(page, 152, 85)), rgb(page, 152, 85) >> 16 > 200);
		assertEquals(0xffff00, rgb(page, 30, 180)); //plug-in shape filled
		assertEquals(0x00ff00, rgb(page, 65, 165)); //plug-in paint
		assertEquals(0xffffff, rgb(page, 70, 200));
		assertEquals("[head]", jpd.getPage(0).getItems(Item.FIELD).toString());
		Item link = (Item)jpd.getPage(0).getItems(Item.LINK).get(0);
		assertEquals("http://127.0.0.1/h", link.name);
		assertTrue(link.value, link.getArea().contains(30, 30));
		link = (Item)jpd.getPage(0).getItems(Item.LINK).get(1); //added by the plug-in where it drew
		assertEquals("http://127.0.0.1/p", link.name);
		assertTrue(link.value, link.getArea().contains(25, 155));
		assertEquals("[next]", jpd.getPage(1).getItems(Item.FIELD).toString());
		assertTrue(dark(jpd.getPage(1).getImage(), 20, 40) > 0);
		assertEquals(0, dark(jpd.getPage(1).getImage(), 60, 300));
	}

	/** Dark pixels in the rows from y0 to y1. */
	static int dark(BufferedImage image, int y0, int y1) {
		int n = 0;
		for(int y = y0; y < y1; y++) {
			for(int x = 0; x < image.getWidth(); x++) {
				if((rgb(image, x, y) & 0xff) < 128) n++;
			}
		}
		return n;
	}

	@Test
	public void aPageBreakMovesWhatLiesBelowAndLongTextRunsOn() throws Exception {
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 30; i++) text.append("line ").append(i).append("&#10;");
		DocModel model = DocIO.read("<xdoc width='300' height='200'><body>"
				+ "<string name='a' left='10' top='20' width='100' height='20' text='A'/>"
				+ "<rect name='b' left='10' top='150' width='100' height='40'/>"
				+ "<rect name='c' left='10' top='195' width='100' height='10'/>"
				+ "<string name='d' left='10' top='300' width='100' height='20' text='" + text + "'/></body></xdoc>", "");
		PageCollector pages = new PageCollector(model);
		DocShape b = shape(pages, 1, "b"), c = shape(pages, 1, "c");
		assertEquals(20, b.y); //to the top margin of the next page
		assertEquals(b.y + 45, c.y); //keeps its place below b
		int lines = 0, all = 0;
		for(int p = 1; p < pages.getPageCount(); p++) {
			DocShape d = shape(pages, p, "d");
			if(d != null) {
				assertEquals(lines, d.firstLine);
				assertTrue(d.y + d.height <= 200);
				lines += d.lineCount;
				all = d.lines.size();
			}
		}
		assertTrue(all >= 30);
		assertEquals(all, lines);
		assertTrue(pages.getPageCount() >= 4);
	}

	static DocShape shape(PageCollector pages, int page, String name) {
		List shapes = pages.getShapes(page);
		for(int i = 0; i < shapes.size(); i++) {
			if(name.equals(((DocShape)shapes.get(i)).element.elementName)) return (DocShape)shapes.get(i);
		}
		return null;
	}

	@Test
	public void aDocumentWithoutElementsIsOneBlankPage() throws Exception {
		XDocViewer viewer = viewer();
		viewer.open(new ByteArrayInputStream("<xdoc width='200' height='100'><body/></xdoc>".getBytes("UTF-8")), "xdoc");
		Jpd jpd = shown(viewer);
		assertEquals(1, jpd.getPageCount());
		assertEquals(0, jpd.getPage(0).items.size());
		BufferedImage page = jpd.getPage(0).getImage();
		assertEquals(200, page.getWidth());
		assertEquals(100, page.getHeight());
		assertEquals(0, dark(page, 0, 100));
	}

	@Test
	public void aMissingOrUnreadableFileShowsItsError() throws Exception {
		XDocViewer viewer = viewer();
		File missing = new File(tmp.getRoot(), "missing.xdoc");
		viewer.open(missing.getPath());
		assertEquals(Messages.format("doc.NotFound", missing.getPath()), errorShown());
		File bad = tmp.newFile("bad.xdoc");
		FileWriter w = new FileWriter(bad);
		w.write("no document");
		w.close();
		viewer.open(bad.getPath());
		assertTrue(errorShown().length() > 0);
		assertNull(viewer.getJpd());
		JpdViewer pages = new JpdViewer();
		pages.open(bad.getPath());
		assertEquals("Not a jpd file", errorShown());
		assertNull(pages.getJpd());
		pages.setJpd(PageDrawer.toJpd(new DocModel(), null));
		pages.print("no such printer");
		assertTrue(errorShown().startsWith(Messages.get("jpd.NoPrinter")));
	}

	@Test
	public void anImageBesideADocumentReadOverHttpShowsAndPrints() throws Exception {
		final File dir = tmp.getRoot();
		BufferedImage dot = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dot.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 20);
		ImageIO.write(dot, "png", new File(dir, "dot.png"));
		FileWriter w = new FileWriter(new File(dir, "a.xdoc"));
		w.write("<xdoc width='100' height='100'><body><string left='10' top='10' width='20' height='20' src='dot.png'/></body></xdoc>");
		w.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			XDocViewer viewer = viewer();
			viewer.open("http://127.0.0.1:" + server.getAddress().getPort() + "/a.xdoc");
			assertEquals(0xff0000, rgb(shown(viewer).getPage(0).getImage(), 20, 20));
			//the print draws the kept source again
			BufferedImage paper = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			Method print = JpdViewer.class.getDeclaredMethod("printPage", Graphics2D.class, int.class);
			print.setAccessible(true);
			print.invoke(viewer, paper.createGraphics(), 0);
			assertEquals(0xff0000, rgb(paper, 20, 20));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aRepeatShowsAndSavesAsTheRunMakesIt() throws Exception {
		String xml = "<xdoc><properties><property name='param'>who=ripe</property></properties>"
				+ "<data><![CDATA[<data><fruit>apple</fruit><fruit>pear</fruit></data>]]></data><body><list for='/data/fruit'>"
				+ "<string name='row' left='10' top='10' width='200' height='20' text='${$who} ${.}'/></list></body></xdoc>";
		XDocViewer viewer = viewer();
		viewer.open(new ByteArrayInputStream(xml.getBytes("UTF-8")), "xdoc");
		File saved = new File(tmp.getRoot(), "a.jpd");
		DocSaver.write(DocIO.read(xml, "xdoc"), saved.getPath()); //as the viewer's save
		Jpd[] jpds = {shown(viewer), Jpd.read(new FileInputStream(saved))};
		for(int i = 0; i < jpds.length; i++) {
			List rows = jpds[i].getPage(0).getItems(Item.FIELD);
			assertEquals(2, rows.size());
			assertEquals("ripe apple", ((Item)rows.get(0)).value);
			assertEquals("ripe pear", ((Item)rows.get(1)).value);
			assertTrue(jpds[i].getSource().indexOf("for=\"/data/fruit\"") > 0);
		}
	}
}
