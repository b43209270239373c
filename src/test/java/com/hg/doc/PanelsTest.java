/*
 * Drives the editor's side panels and dialogs through one shared DocBuilder, calling panel
 * actions, transfer handlers and dialog buttons as the running editor would. setUp points
 * user.home at a fresh temporary folder and creates the builder on the event thread. Each test
 * body runs on the event thread through edt and usually begins with open, which reads the shared
 * XML into a new tab. Tabs therefore accumulate across tests, and each test looks only at the tab
 * it opened. find, named, findRow and rows walk component trees and JTree rows to read back what
 * the editor shows.
 */
package com.hg.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.doc.model.DocNode;
import com.hg.doc.model.DocTreeNode;
import com.hg.doc.model.VariablePanel;
import com.hg.swing.ArrayTransferable;
import com.hg.swing.ListItem;
import com.hg.util.SysMgr;
import com.hg.xdoc.XImgFilter;
import com.hg.xdoc.XImgFilterEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's side panels and dialogs, each driven as the running editor does.
 */
public class PanelsTest {
	/**
	 * Shared by every test and never recreated, so state from earlier tests, such as open tabs,
	 * remains.
	 */
	static DocBuilder b;

	/**
	 * Two items a and b, inline data with an attribute on a and a nested o/n, and three elements.
	 * Only greeting and sub have an outline attribute; img1 is a picture through its src.
	 */
	static final String XML = "<xdoc><info><title>T</title><author>me</author></info>"
			+ "<items><item name='a' value='1'/><item name='b' value='2'/></items>"
			+ "<data><![CDATA[<data><a x='1'>3</a><o><n>k</n></o></data>]]></data><body>"
			+ "<string name='greeting' left='10' top='20' width='200' height='30' text='hi' outline='1'/>"
			+ "<string name='sub' left='10' top='60' width='200' height='30' title='Sub' outline='2'/>"
			+ "<string name='img1' left='300' top='20' width='100' height='80' src='x.png'/></body></xdoc>";

	/**
	 * Unlike Runnable, a Job may throw checked exceptions, so test bodies can call throwing
	 * methods.
	 */
	interface Job {
		void run() throws Exception;
	}

	/** Runs on the event thread, as the editor's actions do. */
	static void edt(final Job job) throws Exception {
		// Carries an exception out of the event thread so it is rethrown on the test thread and
		// JUnit reports it.
		final Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					err[0] = e;
				}
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Set before the builder exists, so the home folder it uses is the temporary one.
		System.setProperty("user.home", Files.createTempDirectory("panels").toString());
		edt(new Job() {
			public void run() {
				b = new DocBuilder();
			}
		});
	}

	static DocModel open() throws Exception {
		DocModel doc = Serializer.read(XML);
		b.openModel(doc);
		return doc;
	}

	/**
	 * Depth-first search for the first component of the class. A non-null text is compared through
	 * an AbstractButton cast, so text may be given only when searching for buttons.
	 */
	static Component find(Container c, Class cls, String text) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (cls.isInstance(comps[i]) && (text == null || text.equals(((AbstractButton) comps[i]).getText())))
				return comps[i];
			if (comps[i] instanceof Container) {
				Component f = find((Container) comps[i], cls, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/**
	 * Depth-first search by Component.getName, returning the first match.
	 */
	static Component named(Container c, String name) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (name.equals(comps[i].getName()))
				return comps[i];
			Component f = comps[i] instanceof Container ? named((Container) comps[i], name) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * The item names joined with commas, in list order.
	 */
	static String names(DocModel doc) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < doc.items.size(); i++)
			s.append(((BindingItem) doc.items.get(i)).name).append(i < doc.items.size() - 1 ? "," : "");
		return s.toString();
	}

	@Test
	public void itemsCopyPasteAndDelete() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel from = open();
				JTree tree = (JTree) find(b.docPanel, DocumentTree.class, null);
				// Three rows: the root and the two items; row 2 is item b, which the copy takes.
				assertEquals(3, tree.getRowCount());
				tree.setSelectionRow(2);
				((ActionListener) b.docPanel.actions.get("copy")).actionPerformed(null);
				DocModel to = new DocModel();
				to.items.add(new BindingItem("z"));
				// Opening another model makes it the current tab, so the paste goes into to, not
				// into from.
				b.openModel(to);
				((ActionListener) b.docPanel.actions.get("paste")).actionPerformed(null);
				// The pasted item is appended after z and keeps its value attribute.
				assertEquals("z,b", names(to));
				assertEquals("2", ((BindingItem) to.items.get(1)).getAttribute("value", ""));
				assertTrue("a paste is an unsaved change", to.modified);
				assertFalse("copying changes nothing", from.modified);
				// The same tree now shows the current document; row 1 is z, so the delete leaves
				// only b, and from is untouched.
				tree.setSelectionRow(1);
				((ActionListener) b.docPanel.actions.get("del")).actionPerformed(null);
				assertEquals("b", names(to));
				assertEquals("a,b", names(from));
			}
		});
	}

	/** Pasted items replace the first item of their name in place; new names are appended. */
	@Test
	public void mergeReplacesByNameAndAppends() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				DocModel temp = new DocModel();
				BindingItem b2 = new BindingItem("b");
				temp.items.add(b2);
				temp.items.add(new BindingItem("c"));
				// temp's b replaces doc's b at the same index (checked by identity), and c, a new
				// name, is appended.
				b.docPanel.mergeItems(temp);
				assertEquals("a,b,c", names(doc));
				assertTrue(doc.items.get(1) == b2);
				// Merging an empty model changes nothing.
				b.docPanel.mergeItems(new DocModel());
				assertEquals("a,b,c", names(doc));
			}
		});
	}

	@Test
	public void variableDraggedOntoPageMakesElement() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				JTree tree = b.varPanel.tree;
				// findRow returns the label only when some row shows it, so this checks that
				// greeting appears.
				assertEquals("greeting", findRow(tree, "greeting"));
				tree.expandRow(1);
				tree.setSelectionRow(3);
				String expr = ((DocNode) ((DocTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject())
						.getExpression();
				assertNotNull(expr);
				Clipboard clip = new Clipboard("t");
				// The drag type is set before the export so the drop builds a new element.
				b.docPanel.setDragType(0, "", null);
				tree.getTransferHandler().exportToClipboard(tree, clip, TransferHandler.COPY);
				int before = doc.body.children.size();
				// With no target element, the drop adds a new element at the point; its left is
				// the point's x, 50, and its text is the dragged expression.
				assertTrue(VariablePanel.drop(b, clip.getContents(null), null, new Point(50, 300)));
				assertEquals(before + 1, doc.body.children.size());
				BoxElement made = (BoxElement) doc.body.children.get(before);
				assertEquals(expr, made.getText());
				assertEquals(50, made.left);
			}
		});
	}

	/** A variable dropped on a text control binds its text, on a picture its src; neither changes kind. */
	@Test
	public void variableBindsTextOfTextControlAndSrcOfPicture() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				BoxElement made = DocHelper.createControl(b, 0, "x", "");
				BoxElement greeting = (BoxElement) doc.body.findByName("greeting");
				BoxElement img = (BoxElement) doc.body.findByName("img1");
				String expr = "${/data/o/n}";
				// Drag type -8 with bindFlavor data makes the drop bind to each target instead of
				// creating an element.
				b.docPanel.setDragType(-8, "", null);
				BoxElement[] targets = {made, greeting, img};
				for (int i = 0; i < targets.length; i++)
					assertTrue(VariablePanel.drop(b, new ArrayTransferable(new Object[]{expr},
							new DataFlavor[]{DocHelper.bindFlavor}), targets[i], null));
				// The new control and greeting take the expression as text; img1, a picture, takes
				// it as src.
				assertEquals(expr, made.getAttribute("text"));
				assertEquals(expr, greeting.getAttribute("text"));
				assertEquals(expr, img.getAttribute("src"));
				EditorView view = b.getCurrentPage().getEditorView();
				// The editor view finds controls by element name; each keeps its kind after
				// binding.
				assertTrue(named(view, made.elementName) instanceof TextControl);
				assertTrue(named(view, "img1") instanceof AutoSizeControl);
				// After a save and a reread, greeting's bound text evaluates against the inline
				// data, where o/n is k.
				DocModel run = RowFactory.run(Serializer.read(Serializer.write(doc)), new HashMap());
				assertEquals("k", ((BoxElement) run.body.findByName("greeting")).getText());
			}
		});
	}

	/** The side panel's picture stays a picture through the page's reload, save and reopen. */
	@Test
	public void pictureFromSidePanelStaysAPicture() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				// Adds the side panel's image control; the new control becomes the selection read
				// on the next line.
				b.docToolBar.addControl(b.sidePanel.getControl(SidePanel.IMAGE));
				DocControl pic = (DocControl) b.getCurrentPage().getEditorView().getSelection().get(0);
				assertTrue("a picture after the page's reload", pic instanceof AutoSizeControl);
				// Serialize the document, read it back and find the element by name, so the check
				// covers a saved and reopened document.
				DocItem saved = Serializer.read(Serializer.write(doc)).body.findByName(pic.element.elementName);
				assertTrue("and after save and reopen", DocControl.create(b, saved) instanceof AutoSizeControl);
				// For a picture, content means its src attribute.
				pic.setContent("x.png");
				assertEquals("x.png", pic.element.getAttribute("src"));
			}
		});
	}

	static String findRow(JTree tree, String label) {
		for (int i = 0; i < tree.getRowCount(); i++)
			if (tree.getPathForRow(i).getLastPathComponent().toString().equals(label))
				return label;
		return null;
	}

	@Test
	public void outlineFollowsTheCurrentTab() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				open();
				JTree tree = b.outline.tree;
				// The outline shows the title, then greeting by its text hi and sub by its title
				// Sub; img1 has no outline attribute and does not appear.
				assertEquals("[T, hi, Sub]", rows(tree));
				// A new empty model in a new tab leaves the outline with a single row.
				b.openModel(new DocModel());
				assertEquals(1, b.outline.tree.getRowCount());
				// The tab before last is the one open created, and the outline is rebuilt for it.
				b.selectTab(b.getTabCount() - 2);
				assertEquals("[T, hi, Sub]", rows(b.outline.tree));
			}
		});
	}

	static String rows(JTree tree) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < tree.getRowCount(); i++)
			list.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return list.toString();
	}

	@Test
	public void xmlDataShownAndEditedBack() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				JTree tree = b.xmlPanel.tree;
				// The top-level rows are the data root and its children a and o; expanding a
				// reveals its attribute x as @x.
				assertEquals("[data, a, o]", rows(tree));
				tree.expandRow(1);
				assertEquals("[data, a, @x, o]", rows(tree));
				tree.setSelectionRow(2);
				// Row 2 is @x; editing it to 9 writes the value back into doc.data and marks the
				// document modified.
				b.xmlPanel.actionTarget.applyText(b.xmlPanel.tree, "9");
				assertTrue(doc.data, doc.data.indexOf("x=\"9\"") > 0);
				assertTrue(doc.modified);
			}
		});
	}

	/** A plug-in filter with its own editor. */
	public static class Plugin extends XImgFilter implements XImgFilterEditor {
		/**
		 * Stored by setParam; getParam adds a p= prefix, so the test can tell the editor's value
		 * came back.
		 */
		String param = "";

		/**
		 * The filter acts as its own editor.
		 */
		public XImgFilterEditor createEditor() {
			return this;
		}

		public Component getComp() {
			return new JLabel("plug");
		}

		public String getParam() {
			return "p=" + param;
		}

		public void setParam(String param) {
			this.param = param;
		}

		public void setChangeListener(ActionListener listener) {
		}
	}

	@Test
	public void filterDialogStoresFilterOnSelectedImage() throws Exception {
		edt(new Job() {
			public void run() throws Exception {
				DocModel doc = open();
				EditorView view = b.getCurrentPage().getEditorView();
				view.select((DocControl) named(view, "img1"), false);
				BoxElement img = (BoxElement) doc.body.findByName("img1");
				assertTrue(b.getCurrentPage().getSelectedElement() == img);
				// loaded as the editor does, from the setting; a filter is named by its class
				String plug = Plugin.class.getName();
				SysMgr.setProperty("doc.xImgFilter", plug);
				// Clearing the cached list makes loadFilters read the doc.xImgFilter setting
				// again.
				DocState.imgFilters = null;
				DocState.loadFilters();
				FilterDialog d = new FilterDialog(b);
				try {
					ListModel list = FilterModels.getFilterList().getModel();
					// The plug-in is listed last, with its class name as the value.
					assertEquals(plug, ((ListItem) list.getElementAt(list.getSize() - 1)).value);
					AbstractButton apply = (AbstractButton) find(d.getContentPane(), AbstractButton.class,
							com.hg.util.Messages.get("doc.Apply"));
					d.selectFilter("gray", "");
					apply.doClick();
					// The built-in gray filter is stored on the selected image together with some
					// parameter text.
					assertEquals("gray", img.getAttribute(":filter"));
					assertNotNull(img.getAttribute(":filterParam"));
					d.selectFilter(plug, "7");
					apply.doClick();
					assertEquals(plug, img.getAttribute(":filter"));
					// The parameter 7 goes through the plug-in's setParam and returns as p=7.
					assertEquals("p=7", img.getAttribute(":filterParam"));
				} finally {
					d.dispose();
					// Resets the cache and the setting so later tests load the default filters.
					DocState.imgFilters = null;
					SysMgr.setProperty("doc.xImgFilter", null);
				}
			}
		});
	}

	/**
	 * The dict string survives the dialog unchanged; a bare value gets an empty name; Delete
	 * removes the selected rows, wherever they are.
	 */
	@Test
	public void formatDictRoundTripAndDelete() throws Exception {
		// Filled on the event thread and checked after edt returns.
		final String[] out = new String[4];
		edt(new Job() {
			public void run() throws Exception {
				// edit returns only after its dialog closes, so this timer, also on the event
				// thread, finds each visible dialog every 100 ms and drives it.
				Timer t = new Timer(100, new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						Window[] w = Window.getWindows();
						for (int i = 0; i < w.length; i++)
							if (w[i] instanceof FormatDictDialog && w[i].isVisible()) {
								FormatDictDialog d = (FormatDictDialog) w[i];
								JTable table = (JTable) find(d.getContentPane(), JTable.class, null);
								// Only the four-entry dict has four rows. Rows 0 and 2 (1=A and
								// 3=C) are selected and deleted while row 2's cell is being
								// edited, which leaves 2=B;4=D.
								if (table.getRowCount() == 4) {
									table.setRowSelectionInterval(0, 0);
									table.addRowSelectionInterval(2, 2);
									table.editCellAt(2, 0);
									d.deleteRows();
								}
								// Confirming closes the dialog, and edit then returns its string.
								d.confirm();
							}
					}
				});
				t.start();
				try {
					out[0] = new FormatDictDialog(b).edit("dict:1=Yes;0=No");
					out[1] = new FormatDictDialog(b).edit("dict:1=Yes;2");
					out[2] = new FormatDictDialog(b).edit("plain");
					out[3] = new FormatDictDialog(b).edit("dict:1=A;2=B;3=C;4=D");
				} finally {
					t.stop();
				}
			}
		});
		// 1=Yes;0=No comes back unchanged, the bare 2 is written as 2=, and plain, not a dict,
		// becomes dict:=.
		assertEquals("dict:1=Yes;0=No", out[0]);
		assertEquals("dict:1=Yes;2=", out[1]);
		assertEquals("dict:=", out[2]);
		assertEquals("dict:2=B;4=D", out[3]);
	}
}
