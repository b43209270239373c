package com.hg.xs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.doc.DocIO;
import com.hg.doc.DocBuilder;
import com.hg.doc.DocWorkspace;
import com.hg.doc.files.LazyTreeNode;
import com.hg.doc.ParamBuilder;
import com.hg.doc.ShareDialog;
import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.StreamUtil;
import com.hg.util.SysMgr;
import com.hg.xdoc.XDocService;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The document server in an embedded Jetty on 127.0.0.1, its workspace in a temp folder, through its client. */
public class XDocServletTest {
	/**
	 * Set as the server's xs.key and presented by every client here; wrongKeyIsRefused tries
	 * another one.
	 */
	private static final String KEY = "k1";
	/**
	 * A one-page 300 × 200 document whose "param" property "x=1;y=2" declares the parameters x and
	 * y; its single string "v ${$x}" shows the value of x, so a run with x=7 writes "v 7".
	 */
	private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xdoc viewType=\"page\" width=\"300\" height=\"200\">"
			+ "<info><title>T</title></info><properties><property name=\"param\">x=1;y=2</property></properties>"
			+ "<body><string left=\"10\" top=\"10\" width=\"200\" height=\"30\" text=\"v ${$x}\"/></body></xdoc>";
	private static Server server;
	private static String url;
	private static File root;
	private static File ws;
	/**
	 * Kept so stop can restore doc.server to whatever value it had before the tests.
	 */
	private static String oldServer;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("xs").toFile();
		ws = new File(root, "ws");
		System.setProperty("user.home", root.getPath());
		SysMgr.setProperty("xs.workspace", ws.getPath());
		SysMgr.setProperty("xs.key", KEY);
		oldServer = SysMgr.getProperty("doc.server", null);
		// Port 0 lets the OS choose a free port; the real port is read from the connector once the
		// server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler c = new ServletContextHandler(ServletContextHandler.SESSIONS);
		c.setContextPath("/");
		// One holder serves all four mappings, so /xdoc, anything under /xdoc/, and any .pdoc or
		// .form path all reach the same servlet.
		ServletHolder h = c.addServlet(com.hg.xdoc.XDocServlet.class, "/xdoc");
		c.getServletHandler().addServletWithMapping(h, "/xdoc/*");
		c.getServletHandler().addServletWithMapping(h, "*.pdoc");
		c.getServletHandler().addServletWithMapping(h, "*.form");
		server.setHandler(c);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		SysMgr.setProperty("xs.workspace", null);
		SysMgr.setProperty("xs.key", null);
		SysMgr.setProperty("doc.server", oldServer);
	}

	private static ParamBuilder client() throws Exception {
		ParamBuilder c = new ParamBuilder();
		c.connect(url, KEY);
		return c;
	}

	/**
	 * Attempts an upload of DOC or a delete and expects an HgException with exactly the given
	 * message. fail throws an AssertionError, which this catch does not take, so an accepted
	 * request fails the test.
	 */
	private static void refused(String message, ParamBuilder c, String func, String path) throws Exception {
		try {
			if (func.equals("upload")) {
				c.upload(new ByteArrayInputStream(DOC.getBytes("UTF-8")), path);
			} else {
				c.delete(path);
			}
			fail(func + " " + path);
		} catch (HgException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Asserts the status first; for codes of 400 and above the body comes from getErrorStream,
	 * because getInputStream throws on those.
	 */
	private static String get(String u, int status) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
		assertEquals(u, status, conn.getResponseCode());
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		return new String(StreamUtil.readBytes(in), "UTF-8");
	}

	/**
	 * Joins the NAME of each row with single spaces; an empty list gives "".
	 */
	private static String names(List rows) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			buf.append(((HashMap) rows.get(i)).get("NAME")).append(' ');
		}
		return buf.toString().trim();
	}

	@Test
	public void signInAndRegister() throws Exception {
		ParamBuilder c = client();
		assertTrue(c.isLoggedIn());
		assertEquals("xdoc", c.getUser());
		assertEquals(Messages.format("doc.RegisterReceived", "a@b.cn"), c.registerMail(url, "a@b.cn"));
	}

	@Test
	public void serverFiles() throws Exception {
		ParamBuilder c = client();
		c.createFolder("f");
		c.createFolder("f/g");
		c.upload(new ByteArrayInputStream(DOC.getBytes("UTF-8")), "f/r.xdoc");
		assertEquals("g", names(c.listFolders("f")));
		HashMap row = (HashMap) c.listFiles("f", 0, 25, "").get(0);
		assertEquals("r.xdoc", row.get("NAME"));
		// The listing gives each file's date as a string of exactly 16 characters.
		assertEquals(16, ((String) row.get("DATE")).length());
		// Parameters come from the "param" property in declaration order, x then y, and the second
		// row's VALUE is "2".
		assertEquals("x y", names(c.getParameters("./f/r.xdoc")));
		assertEquals("2", ((HashMap) c.getParameters("./f/r.xdoc").get(1)).get("VALUE"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.download(out, "f/r.xdoc");
		assertArrayEquals(DOC.getBytes("UTF-8"), out.toByteArray());
		// Run report / Run form as the panel opens them: page images drawn, a form of the parameters
		String run = c.getServiceUrl() + "?_key=" + KEY + "&_xdoc=.%2Ff%2Fr.xdoc&_format=html&x=7&_func=";
		String page = get(run + "pdoc", 200);
		assertFalse(page.indexOf("<form") >= 0);
		// Takes the src of the first image up to "\" style", turns &amp; back into &, and drops
		// the leading "/" because url already ends with one.
		String img = page.substring(page.indexOf("src=\"") + 5, page.indexOf("\" style")).replace("&amp;", "&");
		HttpURLConnection conn = (HttpURLConnection) new URL(url + img.substring(1)).openConnection();
		assertEquals("image/png", conn.getContentType());
		assertTrue(get(run + "form", 200).indexOf("x <input name=\"x\" value=\"7\">") >= 0);
		// f still holds r.xdoc and g, so deleting it is refused; the contents are then removed
		// deepest first and f goes last.
		refused(Messages.format("doc.FolderNotEmpty", "f"), c, "delete", "f");
		c.delete("f/r.xdoc");
		c.delete("f/g");
		c.delete("f");
		assertFalse(new File(ws, "f").exists());
	}

	@Test
	public void newFolderShowsInServerPanel() throws Exception {
		client().createFolder("t");
		final Object[] found = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// Builds the workspace panel on the event dispatch thread and signs it in; the
					// tree root's first child is taken as the server node, and the child named "t"
					// is looked up among its children.
					DocWorkspace panel = new DocWorkspace(null);
					panel.client.connect(url, KEY);
					panel.refresh();
					JTree tree = (JTree) find(panel, JTree.class, null);
					TreeNode server = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
					for (int i = 0; i < server.getChildCount(); i++) {
						if (server.getChildAt(i).toString().equals("t")) {
							found[0] = server.getChildAt(i);
						}
					}
					tree.setSelectionPath(new TreePath(((LazyTreeNode) found[0]).getPath()));
					// The timer fires while the modal name dialog pumps events, types "sub" into
					// it and confirms; the button is found by its NewFolder tooltip.
					answer("sub", new Object[1]); // the name dialog of the new folder
					((AbstractButton) find(panel, AbstractButton.class, Messages.get("doc.NewFolder"))).doClick();
				} catch (Exception e) {
					found[1] = e;
				}
			}
		});
		assertEquals(null, found[1]);
		assertTrue(new File(ws, "t/sub").isDirectory());
		// The new folder must show as the only child of t's node without another refresh.
		assertEquals(1, ((TreeNode) found[0]).getChildCount());
		assertEquals("sub", ((TreeNode) found[0]).getChildAt(0).toString());
	}

	/** Answers the dialogs as they show: a share dialog is named, an option pane (its message kept) takes text and OK. */
	private static Timer answer(final String text, final Object[] shown) {
		// Every 100 ms scans all windows. A showing ShareDialog gets the name and is confirmed,
		// and the timer keeps running. For a showing window holding a JOptionPane, the pane's
		// message goes into shown[0], the text becomes its input, OK is chosen and the timer
		// stops. A ShareDialog is checked before its option pane, so it takes the first branch.
		Timer timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					JOptionPane pane = windows[i].isShowing() ? (JOptionPane) find(windows[i], JOptionPane.class, null) : null;
					if (windows[i] instanceof ShareDialog && windows[i].isShowing()) {
						((ShareDialog) windows[i]).setItemValue("name", text);
						((ShareDialog) windows[i]).confirm();
					} else if (pane != null) {
						shown[0] = pane.getMessage();
						pane.setInputValue(text);
						pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						((Timer) e.getSource()).stop();
					}
				}
			}
		});
		timer.start();
		return timer;
	}

	/**
	 * Depth-first search for the first component of the type; a null tip matches any, and
	 * otherwise the component is cast to JComponent and its tooltip must equal tip.
	 */
	private static Component find(Component c, Class type, String tip) {
		if (type.isInstance(c) && (tip == null || tip.equals(((JComponent) c).getToolTipText()))) {
			return c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			Component f = find(children[i], type, tip);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** An editor signed in through its server panel, showing the sample. */
	private static DocBuilder editor() throws Exception {
		final DocBuilder[] b = new DocBuilder[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					b[0] = new DocBuilder();
					b[0].serverPanel.client.connect(url, KEY);
					b[0].openDoc("src/test/resources/sample.xdoc", "");
				} catch (Exception e) {
					// Wrapped so that invokeAndWait hands the failure to the test as an
					// InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
		return b[0];
	}

	@Test
	public void saveToAndOpenFromServer() throws Exception {
		final DocBuilder b = editor();
		// DocBuilder$2: a "./" path is saved to the server; openRemoteDoc reads it back
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.getCurrentPage().pageInfo.path = "./saved.xdoc";
				// Marks the document changed; the loop below expects saving to clear this mark
				// again.
				b.modified = true;
				b.saveDoc(false);
			}
		});
		// until afterSave has run: then nothing is left marked
		final boolean[] saved = new boolean[2];
		// Checks up to 100 times, 50 ms apart, reading b's state on the event dispatch thread; it
		// stops once the model's filePath has become "./saved.xdoc".
		for (int i = 0; i < 100 && !saved[0]; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					saved[0] = "./saved.xdoc".equals(b.getCurrentPage().getModel().filePath);
					saved[1] = b.modified;
				}
			});
		}
		assertFalse(saved[1]);
		// Reading the same "./" path back through DocIO must return the sample's title.
		assertEquals("样例", DocIO.read("./saved.xdoc", "").getTitle());
		ParamBuilder c = client();
		// DocBuilder$3: the posted document answered as a PDF
		HttpURLConnection conn = (HttpURLConnection) new URL(c.getServiceUrl() + "?_func=l5ult5dw6jc6raltg5y4y7hlxm").openConnection();
		// DOC is posted raw as an octet-stream body, and the answer is read as a PDF; DOC has one
		// page, so the PDF must have one page.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = conn.getOutputStream();
		out.write(DOC.getBytes("UTF-8"));
		out.close();
		assertEquals(1, new PdfReader(conn.getInputStream()).getNumberOfPages());
	}

	@Test
	public void sampleCodeRunWritesPdfAndRefusesOtherFormats() throws Exception {
		ParamBuilder c = client();
		c.upload(new ByteArrayInputStream(DOC.getBytes("UTF-8")), "s.xdoc");
		// through the java sample's client
		XDocService service = new XDocService(url.substring(0, url.length() - 1), KEY);
		File pdf = new File(root, "XDocResult.pdf");
		service.run("./s.xdoc", new HashMap(), pdf);
		assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
		// the sh sample: each value is the JSON literal the generator writes
		File txt = new File(root, "XDocDemo.txt");
		// _to names the output file. x=%22W%5C%22%22 URL-decodes to "W\"", the JSON string W", so
		// the written text is "v W\"" followed by CRLF.
		XDocService.main(new String[] {url + "xdoc?_key=" + KEY + "&_xdoc=./s.xdoc&_to=" + txt.getPath() + "&x=%22W%5C%22%22"});
		assertEquals("v W\"\r\n", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
		try {
			// A run whose target file ends in .xlsx must fail with an IOException carrying
			// FormatNotWritten for "xlsx".
			service.run("./s.xdoc", new HashMap(), new File(root, "XDocResult.xlsx"));
			fail();
		} catch (IOException e) {
			assertEquals(Messages.format("doc.FormatNotWritten", "xlsx"), e.getMessage());
		}
	}

	@Test
	public void shareRunsOnlyWhatWasShared() throws Exception {
		ParamBuilder c = new ParamBuilder();
		// Uploads the document under the name _a_s1.xdoc. Its .pdoc must then render under both
		// /xdoc/ and the root, the .form of the same name must be refused with 403, and an unknown
		// name with 404.
		c.setServer(url, KEY);
		c.upload(new ByteArrayInputStream(DOC.getBytes("UTF-8")), "_a_s1.xdoc", "u", "T", "report");
		assertTrue(get(url + "xdoc/_a_s1.pdoc", 200).indexOf("<img") > 0);
		assertTrue(get(url + "_a_s1.pdoc", 200).indexOf("<img") > 0);
		get(url + "xdoc/_a_s1.form", 403);
		get(url + "xdoc/_a_s2.pdoc", 404);
		// the share records are the server's own, not a folder of the user's
		assertTrue((" " + names(client().listFolders("")) + " ").indexOf(" _share ") < 0);
	}

	@Test
	public void editorSharesTheDocument() throws Exception {
		final DocBuilder b = editor();
		Object[] links = new Object[1];
		// "S" fills the share dialog's name, and links receives the message of the option pane
		// that follows, expected to be a JEditorPane showing the link.
		Timer timer = answer("S", links);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Searches the first menu of the editor's menu bar for the item whose text is the
				// Share message and clicks it.
				JMenu file = ((JMenuBar) find(b, JMenuBar.class, null)).getMenu(0);
				for (int i = 0; i < file.getItemCount(); i++) {
					if (file.getItem(i) != null && Messages.get("doc.Share").equals(file.getItem(i).getText())) {
						file.getItem(i).doClick();
					}
				}
			}
		});
		for (int i = 0; i < 100 && links[0] == null; i++) {
			Thread.sleep(50);
		}
		timer.stop();
		// The shared link is /xdoc/_ followed by the document's "id" attribute and .pdoc.
		String pdoc = url + "xdoc/_" + b.getCurrentDoc().attributes.get("id") + ".pdoc";
		assertTrue(String.valueOf(links[0]), links[0] instanceof JEditorPane && ((JEditorPane) links[0]).getText().indexOf(pdoc) > 0);
		assertTrue(get(pdoc, 200).indexOf("<img") > 0);
	}

	@Test
	public void pagingAndSearch() throws Exception {
		ParamBuilder c = client();
		c.createFolder("p");
		// Sorted by name the files are a1, a3, a4, b2, c5, and folder a9 is never listed among
		// files. Offset 0, count 2 gives a1 a3, and offset 4 gives only c5. The filter "A" matches
		// a1, a3, a4 regardless of case, so offset 1 gives a3 a4, and offset 3 goes past all three
		// matches and gives nothing.
		String[] names = {"a1.xdoc", "b2.xdoc", "a3.txt", "a4.xdoc", "c5.xdoc"};
		for (int i = 0; i < names.length; i++) {
			c.upload(new ByteArrayInputStream(new byte[]{1}), "p/" + names[i]);
		}
		c.createFolder("p/a9");
		assertEquals("a1.xdoc a3.txt", names(c.listFiles("p", 0, 2, "")));
		assertEquals("c5.xdoc", names(c.listFiles("p", 4, 2, "")));
		assertEquals("a3.txt a4.xdoc", names(c.listFiles("p", 1, 5, "A")));
		assertEquals("", names(c.listFiles("p", 3, 5, "a")));
	}

	@Test
	public void wrongKeyIsRefused() throws Exception {
		ParamBuilder c = new ParamBuilder();
		try {
			// A wrong key leaves the client connected but not signed in.
			c.connect(url, "bad");
			fail();
		} catch (HgException e) {
			assertEquals(Messages.get("doc.InvalidKey"), e.getMessage());
		}
		assertTrue(c.isConnected());
		assertFalse(c.isLoggedIn());
		// without the key nor a signed-in session (no cookies sent)
		CookieHandler cookies = CookieHandler.getDefault();
		// With no default CookieHandler, HttpURLConnection sends no session cookie, so both
		// requests must get 403. The handler is restored in finally so later tests keep their
		// sessions.
		CookieHandler.setDefault(null);
		try {
			get(c.getServiceUrl() + "?_func=list&path=", 403);
			get(url + "xdoc/saved.xdoc", 403);
		} finally {
			CookieHandler.setDefault(cookies);
		}
	}

	@Test
	public void uploadIntoMissingFolderIsRefused() throws Exception {
		ParamBuilder c = client();
		// Uploading under a missing folder is refused with FolderNotFound naming "none/sub", and
		// no folder is created.
		refused(Messages.format("doc.FolderNotFound", "none/sub"), c, "upload", "none/sub/a.xdoc");
		assertFalse(new File(ws, "none").exists());
	}
}
