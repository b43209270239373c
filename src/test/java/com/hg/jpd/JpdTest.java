/*
 * Tests two ways of reaching a .jpd document. In the first test, an xdoc viewer's save dialog
 * writes a .jpd file, and the file is then reopened with its pages, title and source checked. In
 * the second, the web-start entry with xfunc=view opens a .jpd file in a JpdFrame. The shown
 * helper polls until a viewer has its document, and the find helper walks a component tree to
 * reach the file chooser inside the save dialog.
 */
package com.hg.jpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.xdoc.XDocViewer;
import com.hg.xdoc.XDocWebStart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JpdTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void home() throws Exception {
		// Points user.home at a new temp folder once for the whole class, so anything the viewers
		// keep under the home folder goes there.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
	}

	static Jpd shown(JpdViewer viewer) throws Exception {
		// Polls every 50 ms, at most 200 times (about 10 s), because the viewer fills jpd after
		// open returns; it stops as soon as jpd is set.
		for(int i = 0; i < 200 && viewer.jpd == null; i++) Thread.sleep(50);
		assertTrue("no pages shown", viewer.jpd != null);
		return viewer.jpd;
	}

	static Component find(Container c, Class type) {
		for(int i = 0; i < c.getComponentCount(); i++) {
			// Searches depth first: a direct child of the wanted type is taken at once, otherwise
			// that child's subtree is searched. The first match in component order is returned,
			// and null if there is none.
			Component f = type.isInstance(c.getComponent(i)) ? c.getComponent(i)
					: c.getComponent(i) instanceof Container ? find((Container)c.getComponent(i), type) : null;
			if(f != null) return f;
		}
		return null;
	}

	/** Saves a viewed xdoc as "page" with the JPD choice (the extension is added), then opens the file. */
	@Test
	public void savedAsJpdOpensWithItsPagesAndSource() throws Exception {
		final XDocViewer[] v = new XDocViewer[1];
		// Builds the viewer on the event dispatch thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				v[0] = new XDocViewer();
			}
		});
		v[0].open(new File("src/test/resources/sample.xdoc").getAbsolutePath());
		shown(v[0]);
		// Uses invokeLater so the test thread is not held while save() runs, and stays free to
		// find and drive the dialog that save() shows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				v[0].save();
			}
		});
		JFileChooser chooser = null;
		// Polls for up to about 10 s for a showing JDialog and takes the file chooser inside it.
		// If several dialogs show, the last one scanned wins.
		for(int n = 0; n < 200 && chooser == null; n++) {
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for(int i = 0; i < windows.length; i++) {
				if(windows[i] instanceof JDialog && windows[i].isShowing()) {
					chooser = (JFileChooser)find((JDialog)windows[i], JFileChooser.class);
				}
			}
		}
		FileFilter[] filters = chooser.getChoosableFileFilters();
		for(int i = 0; i < filters.length; i++) {
			// Selects the filter whose text is ".jpd". If no filter matches, the chooser keeps its
			// current filter.
			if(filters[i].toString().equals(".jpd")) chooser.setFileFilter(filters[i]);
		}
		// The name is given without an extension, because the saved file is expected as page.jpd.
		chooser.setSelectedFile(new File(tmp.getRoot(), "page"));
		final JFileChooser approve = chooser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				approve.approveSelection();
			}
		});
		// The event queue runs tasks in order, so waiting for this empty task lets everything
		// queued before it on the dispatch thread finish first.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { //save() has written the file
			}
		});
		File file = new File(tmp.getRoot(), "page.jpd");

		JpdViewer viewer = new JpdViewer();
		viewer.open(file.getPath());
		Jpd jpd = viewer.jpd;
		assertEquals(1, jpd.getPageCount());
		assertEquals("样例", jpd.title);
		assertTrue(jpd.getSource(), jpd.getSource().indexOf("name=\"greeting\"") > 0);
		assertEquals("你好 2", ((Item)jpd.getPage(0).getItems(Item.FIELD).get(0)).value);
	}

	@Test
	public void viewStartOpensTheJpdInAFrame() throws Exception {
		final File file = tmp.newFile("view.jpd");
		// Builds a two-page document titled "two" and saves it, so the web-start path has a real
		// file to load.
		Jpd jpd = new Jpd(100, 80);
		jpd.addPage();
		jpd.addPage();
		jpd.setTitle("two");
		jpd.save(file.getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Passes the arguments as one query-style string: xfunc=view with the file path as
				// jpd.
				new XDocWebStart("xfunc=view&jpd=" + file.getPath()).startInstance();
			}
		});
		Window[] windows = Window.getWindows();
		JpdFrame frame = null;
		// Takes the last showing JpdFrame among all windows. If none is found, frame stays null
		// and the next line fails.
		for(int i = 0; i < windows.length; i++) {
			if(windows[i] instanceof JpdFrame && windows[i].isShowing()) frame = (JpdFrame)windows[i];
		}
		assertEquals(file.getPath(), frame.viewer.filePath);
		assertEquals(2, frame.viewer.jpd.getPageCount());
		assertEquals("two", frame.viewer.jpd.title);
		// Closes the frame so it does not stay open into later tests.
		frame.dispose();
	}
}
