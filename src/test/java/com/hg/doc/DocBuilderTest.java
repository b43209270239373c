/*
 * Drives a DocBuilder editor embedded in a visible JFrame through JUnit tests. Most Swing work is
 * run on the event thread through edt. Modal dialogs are answered by daemon threads from onDialog,
 * which must be started before the call that opens the dialog, because that call blocks the event
 * thread. A static block points user.home at a temporary directory so the editor's settings land
 * there. setUp copies a sample document into that directory and builds a fresh frame; tearDown
 * disposes it. Tests that start asynchronous work poll with short sleeps, then run an empty edt
 * call so queued event-thread work has finished before they assert.
 */
package com.hg.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor window under a display: tabs and views, run, save and reopen, the close rules, the
 * settings file, control editing and the print without a printer.
 */
public class DocBuilderTest {
	/**
	 * Created once when the class loads and shared by every test, so files written in one test
	 * stay for the later ones.
	 */
	static File home;
	static {
		try {
			// A failure is rethrown unchecked so the class fails to load instead of running with a
			// null home.
			home = Files.createTempDirectory("xdoc-home").toFile();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		// the editor keeps its options in ~/.xdoc: never the real home
		System.setProperty("user.home", home.getPath());
	}

	/**
	 * The editor under test and its host frame, rebuilt for each test by setUp.
	 */
	DocBuilder b;
	JFrame frame;
	/**
	 * The working copy of the sample document; REPLACE_EXISTING overwrites it before each test, so
	 * one test's saves never reach the next.
	 */
	File sample;

	@Before
	public void setUp() throws Exception {
		sample = new File(home, "sample.xdoc");
		Files.copy(new File("src/test/resources/sample.xdoc").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		edt(new Callable() {
			public Object call() {
				b = new DocBuilder();
				frame = new JFrame();
				b.hostFrame = frame;
				// The builder is registered as the frame's window listener, so closing the frame
				// reaches b.windowClosing, the path the close tests exercise.
				frame.addWindowListener(b);
				frame.getContentPane().add(b);
				frame.setSize(900, 600);
				frame.setVisible(true);
				return null;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		edt(new Callable() {
			public Object call() {
				frame.dispose();
				return null;
			}
		});
	}

	/**
	 * Runs the callable on the event thread with invokeAndWait and rethrows on the caller's thread
	 * what it threw: r[0] holds the result and r[1] the throwable. An empty callable works as a
	 * barrier, because invokeAndWait returns only after the events queued before it have run.
	 */
	static Object edt(final Callable c) throws Exception {
		final Object[] r = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r[0] = c.call();
				}
				catch (Throwable e) {
					r[1] = e;
				}
			}
		});
		// Errors are rethrown with their own type, so a JUnit AssertionError raised inside a
		// callable fails the test as an assertion; any other throwable is cast to Exception.
		if (r[1] instanceof Error)
			throw (Error) r[1];
		if (r[1] != null)
			throw (Exception) r[1];
		return r[0];
	}

	/**
	 * Depth-first search in component order that returns the first instance of the type. A
	 * matching container is returned without searching inside it; null means no match.
	 */
	static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			Component f = type.isInstance(k) ? k : k instanceof Container ? find((Container) k, type) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** Answers the next modal dialog holding a component of the type, from another thread. */
	static Thread onDialog(final Class type, final Consumer answer) {
		// Polls up to 200 times at 50 ms intervals, about ten seconds. If nothing appears the
		// thread just ends, and the test's own assertion reports the failure.
		Thread t = new Thread(new Runnable() {
			public void run() {
				for (int n = 0; n < 200; n++) {
					Window[] ws = Window.getWindows();
					for (int i = 0; i < ws.length; i++) {
						// The isShowing check skips hidden or disposed dialogs, which
						// Window.getWindows still lists, for example from earlier tests.
						final Component c = ws[i] instanceof Dialog && ws[i].isShowing() ? find((Container) ws[i], type) : null;
						if (c != null) {
							// The answer is handed to the event thread, which keeps dispatching
							// events while a modal dialog blocks it.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									answer.accept(c);
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		// A daemon thread, so a watcher whose dialog never came does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Setting a JOptionPane's value closes its dialog and makes the show call return that option.
	 */
	static Thread answer(final int option) {
		return onDialog(JOptionPane.class, new Consumer() {
			public void accept(Object p) {
				((JOptionPane) p).setValue(Integer.valueOf(option));
			}
		});
	}

	/**
	 * Serialises a document in the xdoc format and decodes it as UTF-8, so two documents can be
	 * compared as text.
	 */
	static String xml(DocModel doc) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		DocWriter.write(doc, out, "xdoc");
		return out.toString("UTF-8");
	}

	String currentTitle() throws Exception {
		return (String) edt(new Callable() {
			public Object call() {
				// Assumes the current page sits directly in a JTabbedPane; otherwise the cast
				// fails.
				javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) b.getCurrentPage().getParent();
				return tabs.getTitleAt(tabs.getSelectedIndex());
			}
		});
	}

	@Test
	public void tabsByViewTypeAndRunShowsTheResult() throws Exception {
		String[] types = {"text", "table"};
		for (int i = 0; i < types.length; i++) {
			final String type = types[i];
			DocPage p = (DocPage) edt(new Callable() {
				public Object call() {
					b.openViewType(type);
					return b.getCurrentPage();
				}
			});
			assertEquals(type, p.getModel().viewType);
			assertEquals(type.equals("table"), p.view instanceof TablePane);
			// Each newly opened view becomes the last tab and is selected.
			assertEquals(b.getTabCount() - 1, b.getSelectedTabIndex());
		}
		edt(new Callable() {
			public Object call() {
				b.selectTab(0);
				return null;
			}
		});
		assertEquals(0, b.getSelectedTabIndex());
		int n = b.getTabCount();
		edt(new Callable() {
			public Object call() throws Exception {
				b.openDoc(sample.getPath(), "");
				b.runDocument(false);
				return null;
			}
		});
		// Opening the sample and running it together must add two tabs, and the current document
		// must then contain the run's output.
		assertEquals(n + 2, b.getTabCount());
		String xml = xml(b.getCurrentDoc());
		assertTrue(xml, xml.indexOf("你好 2") > 0);
	}

	@Test
	public void saveThenReopenGivesTheSameDocument() throws Exception {
		edt(new Callable() {
			public Object call() throws Exception {
				b.openDoc(sample.getPath(), "");
				return null;
			}
		});
		assertEquals("sample.xdoc", currentTitle());
		final DocPage page = b.getCurrentPage();
		edt(new Callable() {
			public Object call() {
				// Adding a control marks the document modified, and the tab title gains " *".
				b.docToolBar.addControl(b.sidePanel.getControl(SidePanel.TEXT));
				return null;
			}
		});
		assertTrue(b.modified);
		assertEquals("sample.xdoc *", currentTitle());
		// another tab and back: the page keeps its modified state
		edt(new Callable() {
			public Object call() {
				b.openViewType("text");
				b.selectTab(b.getTabCount() - 2);
				return null;
			}
		});
		assertTrue(b.modified);
		final File out = new File(home, "saved.xdoc");
		edt(new Callable() {
			public Object call() {
				// Pointing the page at a new path makes the save write saved.xdoc and leaves the
				// sample untouched.
				page.pageInfo.path = out.getPath();
				b.saveDoc(false);
				return null;
			}
		});
		// The save is awaited by polling for up to five seconds until the modified flag clears.
		for (int i = 0; i < 100 && b.modified; i++)
			Thread.sleep(50);
		assertFalse(b.modified);
		assertEquals("saved.xdoc", currentTitle());
		edt(new Callable() {
			public Object call() throws Exception {
				b.openDoc(out.getPath(), "");
				return null;
			}
		});
		// The reopened file must serialise exactly like the page's model in memory.
		assertEquals(xml(page.getModel()), xml(b.getCurrentDoc()));
	}

	@Test
	public void aFrameOfItsOwnSavesWhenClosed() throws Exception {
		final JFrame own = (JFrame) edt(new Callable() {
			public Object call() throws Exception {
				b.openDoc(sample.getPath(), "");
				// Moves the opened document into a frame of its own; the page records that frame
				// as ownerFrame.
				b.openInWindow();
				return b.getCurrentPage().pageInfo.ownerFrame;
			}
		});
		edt(new Callable() {
			public Object call() {
				DocBuilder inner = (DocBuilder) find(own.getContentPane(), DocBuilder.class);
				inner.docToolBar.addControl(inner.sidePanel.getControl(SidePanel.DATA));
				// The event goes straight to the first listener, so it runs synchronously on the
				// event thread; index 0 assumes the inner builder's listener comes first.
				own.getWindowListeners()[0].windowClosing(new WindowEvent(own, WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		String text = "";
		// The sample file on disk is read again every 50 ms until it holds the added data control
		// or five seconds pass.
		for (int i = 0; i < 100 && text.indexOf("<data height") < 0; i++) {
			Thread.sleep(50);
			text = new String(Files.readAllBytes(sample.toPath()), "UTF-8");
		}
		assertTrue(text, text.indexOf("<data height") > 0);
		assertFalse(own.isVisible());
	}

	@Test
	public void closingAModifiedTabOrTheWindowAsksFirst() throws Exception {
		edt(new Callable() {
			public Object call() throws Exception {
				b.openDoc(sample.getPath(), "");
				b.docToolBar.addControl(b.sidePanel.getControl(SidePanel.TEXT));
				return null;
			}
		});
		int n = b.getTabCount();
		// Taken before any answer, to show later that answering No wrote nothing.
		long stamp = sample.lastModified();
		// Cancel on the save prompt must leave the tab open, and leave the frame displayable when
		// the whole window is closed.
		answer(JOptionPane.CANCEL_OPTION);
		edt(new Callable() {
			public Object call() {
				b.closeTab(true);
				return null;
			}
		});
		assertEquals(n, b.getTabCount());
		answer(JOptionPane.CANCEL_OPTION);
		edt(new Callable() {
			public Object call() {
				b.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		assertTrue(frame.isDisplayable());
		assertEquals(n, b.getTabCount());
		// No: closed without saving
		answer(JOptionPane.NO_OPTION);
		edt(new Callable() {
			public Object call() {
				b.closeTab(true);
				return null;
			}
		});
		assertEquals(n - 1, b.getTabCount());
		assertEquals(stamp, sample.lastModified());
		// the window closes, keeps the settings and starts again with a new document
		edt(new Callable() {
			public Object call() throws Exception {
				// A freshly opened, unmodified document lets the window close without a prompt.
				// The builder then starts over with one tab and writes the recent list into
				// .xdoc/xdoc.properties under the temporary home.
				b.openDoc(sample.getPath(), "");
				b.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		assertFalse(frame.isDisplayable());
		assertEquals(1, b.getTabCount());
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(home, ".xdoc/xdoc.properties"));
		p.load(in);
		in.close();
		assertTrue(p.getProperty("recent"), p.getProperty("recent").startsWith(sample.getPath()));
	}

	@Test
	public void openChosenFileAndUnreadableSources() throws Exception {
		int n = b.getTabCount();
		Thread t = answer(JOptionPane.OK_OPTION);
		// Called from the test thread with an OK answer waiting. join returns once the watcher has
		// queued that answer, and the empty edt call after it lets the answer run.
		b.openDocWithError(new File(home, "none.xdoc").getPath(), "", false);
		t.join();
		edt(new Callable() {
			public Object call() {
				return null;
			}
		});
		assertEquals(n, b.getTabCount());
		// The file chooser is answered by selecting the sample and approving it, so open(false)
		// opens that file.
		onDialog(JFileChooser.class, new Consumer() {
			public void accept(Object c) {
				((JFileChooser) c).setSelectedFile(sample);
				((JFileChooser) c).approveSelection();
			}
		});
		edt(new Callable() {
			public Object call() {
				b.open(false);
				return null;
			}
		});
		assertEquals(n + 1, b.getTabCount());
		assertEquals(sample.getPath(), b.getCurrentPage().pageInfo.path);
		assertEquals("greeting", ((BoxElement) b.getCurrentDoc().body.children.get(0)).getAttribute("name"));
		// a template opens as a new document; XML data given with it replaces the data
		b.openRemoteDoc(sample.getPath(), "", "<data><a>9</a></data>", true);
		// The remote open completes asynchronously, so the test waits up to five seconds for the
		// tab count to change, then drains the event queue.
		for (int i = 0; i < 100 && b.getTabCount() == n + 1; i++)
			Thread.sleep(50);
		edt(new Callable() {
			public Object call() {
				return null;
			}
		});
		// An empty path shows the document was opened as a new, unsaved document.
		assertEquals("", b.getCurrentPage().pageInfo.path);
		assertEquals("<data><a>9</a></data>", b.getCurrentDoc().data);
	}

	@Test
	public void webStartQueryOpensTheEditor() throws Exception {
		DocBuilder w = (DocBuilder) edt(new Callable() {
			public Object call() {
				new com.hg.xdoc.XDocWebStart("xdoc=" + sample.getPath()).startInstance();
				Window[] ws = Window.getWindows();
				// Assumes the window the web-start instance just created is the last one listed.
				return find((Container) ws[ws.length - 1], DocBuilder.class);
			}
		});
		for (int i = 0; i < 100 && w.getTabCount() < 2; i++)
			Thread.sleep(50);
		edt(new Callable() {
			public Object call() {
				return null;
			}
		});
		assertEquals(sample.getPath(), w.getCurrentPage().pageInfo.path);
		// tearDown disposes only the test's own frame, so the second editor's frame is closed
		// here.
		w.hostFrame.dispose();
	}

	static MouseEvent mouse(Component c, int id, int x, int y, int clicks) {
		// A left-button event at time zero with no modifiers, using the same values for local and
		// screen coordinates; clicks gives the click count, and 2 means a double-click.
		return new MouseEvent(c, id, 0, 0, x, y, x, y, clicks, false, MouseEvent.BUTTON1);
	}

	@Test
	public void controlsMoveResizeAndEditThroughTheOverlay() throws Exception {
		final DocControl c = (DocControl) edt(new Callable() {
			public Object call() {
				b.openViewType("page");
				b.docToolBar.addControl(b.sidePanel.getControl(SidePanel.TEXT));
				return b.getCurrentPage().getEditorView().getSelection().get(0);
			}
		});
		final BoxElement e = c.element;
		final int left = e.left, top = e.top;
		edt(new Callable() {
			public Object call() {
				// Pressing at (30,10) and dragging to (60,30) moves the element by 30 across and
				// 20 down.
				c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 30, 10, 1));
				c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, 60, 30, 1));
				c.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, 60, 30, 1));
				return null;
			}
		});
		assertEquals(left + 30, e.left);
		assertEquals(top + 20, e.top);
		final int w = c.getWidth(), h = c.getHeight();
		edt(new Callable() {
			public Object call() {
				// Pressing on the bottom-right pixel (w-1,h-1) and dragging to (w+19,h+9) adds 20
				// to the width and 10 to the height, and leaves left where the move put it.
				c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, w - 1, h - 1, 1));
				c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, w + 19, h + 9, 1));
				c.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, w + 19, h + 9, 1));
				return null;
			}
		});
		assertEquals(w + 20, e.width);
		assertEquals(h + 10, e.height);
		assertEquals(left + 30, e.left);
		String[] buttons = {"cancelButton", "okButton"};
		for (int i = 0; i < 2; i++) {
			final String button = buttons[i];
			edt(new Callable() {
				public Object call() throws Exception {
					// A double-click puts a ConfirmOverlay at index 0 of the control's parent.
					c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5, 2));
					ConfirmOverlay o = (ConfirmOverlay) c.getParent().getComponent(0);
					o.setContent("Hi " + button);
					o.paint(new java.awt.image.BufferedImage(o.getWidth(), o.getHeight(), 1).getGraphics());
					java.lang.reflect.Field f = ConfirmOverlay.class.getDeclaredField("buttonPanel");
					f.setAccessible(true);
					Component panel = (Component) f.get(o);
					f = ConfirmOverlay.class.getDeclaredField(button);
					f.setAccessible(true);
					java.awt.Rectangle r = ((Component) f.get(o)).getBounds();
					// The click point is the button's centre in overlay coordinates: the panel's
					// offset plus the centre of the button's bounds inside the panel. Both are
					// read from private fields by reflection.
					int x = panel.getX() + r.x + r.width / 2, y = panel.getY() + r.y + r.height / 2;
					o.mousePressed(mouse(o, MouseEvent.MOUSE_PRESSED, x, y, 1));
					// Cancel leaves the content empty, OK commits the typed text, and either one
					// removes the overlay.
					assertEquals(button.equals("okButton") ? "Hi okButton" : "", c.getContent());
					assertFalse(o.getParent() != null);
					return null;
				}
			});
		}
	}

	@Test
	public void printWithoutAPrinterShowsWhy() throws Exception {
		// Runs only on machines without a default print service.
		org.junit.Assume.assumeTrue(javax.print.PrintServiceLookup.lookupDefaultPrintService() == null);
		// Carries the dialog's message out of the answering thread's callback for the assertion
		// below.
		final Object[] shown = new Object[1];
		onDialog(JOptionPane.class, new Consumer() {
			public void accept(Object p) {
				shown[0] = ((JOptionPane) p).getMessage();
				((JOptionPane) p).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
		edt(new Callable() {
			public Object call() {
				b.printDoc();
				return null;
			}
		});
		assertEquals(com.hg.util.Messages.get("jpd.NoPrinter"), shown[0]);
	}
}
