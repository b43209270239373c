package com.hg.doc.model;

import com.hg.doc.BoxElement;
import com.hg.doc.DocBuilder;
import com.hg.doc.DocControl;
import com.hg.doc.DocHelper;
import com.hg.doc.DocModel;
import com.hg.doc.DocPage;
import com.hg.doc.EditorView;
import com.hg.doc.Zoom;
import com.hg.swing.Dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * 变量面板：以树的方式列出可绑定的表达式，拖放到页面上生成或绑定控件
 */
public class VariablePanel extends JPanel {
	private DocBuilder builder;
	public VariableTree tree;

	public VariablePanel(DocBuilder builder) {
		super(new BorderLayout());
		this.builder = builder;
		tree = new VariableTree(new DocumentTreeModel(builder));
		tree.setTransferHandler(new NodeTransferHandler(this));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the tree for the current page, so its controls are listed.
	 */
	public void setDocument(DocModel doc) {
		tree.setModel(new DocumentTreeModel(builder));
		DocPage page = builder.getCurrentPage();
		if (page != null && page.view != null && page.view.getTransferHandler() == null)
			page.view.setTransferHandler(new PageDrop(builder));
	}

	/**
	 * The drag type chosen in the data item panel; -6 binds to the selected element.
	 */
	public int getMode() {
		return builder.docPanel != null ? builder.docPanel.getDragType() : -8;
	}

	/**
	 * "path\texpression": the path given to the new element and the expression bound to it.
	 */
	public String getMapping(DocNode node) {
		String expr = node.getExpression();
		if (expr == null)
			expr = node.toString();
		String path = node.toString();
		if (node instanceof AggregateNode) {
			path = ((AggregateNode)node).expression;
			if (path.startsWith("__xpath__"))
				path = path.substring(9);
		}
		return path + "\t" + expr;
	}

	/**
	 * Drops dragged expressions on the current page. Bind mode (-6) binds the first expression
	 * to the selected element; the smart mode (-8) binds to the element dropped on; otherwise,
	 * or on empty space, a control of the drag type is made for each mapping at the point.
	 */
	public static boolean drop(DocBuilder builder, Transferable t, BoxElement target, Point at) {
		DocPage page = builder.getCurrentPage();
		if (page == null)
			return false;
		int mode = builder.docPanel != null ? builder.docPanel.getDragType() : -8;
		if (mode == -6)
			target = page.getSelectedElement();
		try {
			// DocHelper's flavors are all equal by DataFlavor.equals, so they are told apart by
			// identity, and a transferable offers only one of them.
			String[] map = null;
			DataFlavor[] flavors = t.getTransferDataFlavors();
			for (int i=0; map == null && i<flavors.length; i++) {
				if (flavors[i] == DocHelper.bindFlavor)
					map = new String[]{"\t" + t.getTransferData(flavors[i])};
				else if (flavors[i] == DocHelper.varTreeFlavor)
					map = (String[])t.getTransferData(flavors[i]);
			}
			if (map == null)
				return false;
			for (int i=0; i<map.length; i++) {
				int tab = map[i].indexOf('\t');
				String expr = map[i].substring(tab + 1);
				if (target != null && mode < 0) {
					DocHelper.bindValue(builder, target, expr);
					break;
				}
				if (mode == -6)
					return false;
				BoxElement e = DocHelper.createControl(builder, mode, expr, map[i].substring(0, tab));
				if (at != null) {
					e.setAttribute("left", String.valueOf(at.x));
					e.setAttribute("top", String.valueOf(at.y + i * 30));
				}
				if (!page.getModel().body.children.contains(e))
					builder.docToolBar.addControl(DocControl.create(builder, e));
			}
		} catch (Exception ex) {
			Dialogs.showError(ex);
			return false;
		}
		page.getModel().modified = true;
		builder.modified = true;
		page.reload();
		builder.updateTitles();
		return true;
	}

	/**
	 * Drop support of the page view: finds the element under the point and calls drop.
	 */
	static class PageDrop extends TransferHandler {
		private DocBuilder builder;

		PageDrop(DocBuilder builder) {
			this.builder = builder;
		}

		public boolean canImport(TransferSupport support) {
			DataFlavor[] flavors = support.getDataFlavors();
			for (int i=0; i<flavors.length; i++)
				if (flavors[i] == DocHelper.varTreeFlavor || flavors[i] == DocHelper.bindFlavor)
					return true;
			return false;
		}

		public boolean importData(TransferSupport support) {
			if (!support.isDrop() || !canImport(support))
				return false;
			Component view = support.getComponent();
			Point p = support.getDropLocation().getDropPoint();
			Component c = SwingUtilities.getDeepestComponentAt(view, p.x, p.y);
			while (c != null && c != view && !(c instanceof DocControl))
				c = c.getParent();
			BoxElement target = c instanceof DocControl ? ((DocControl)c).element : null;
			Zoom zoom = view instanceof EditorView ? ((EditorView)view).zoom : new Zoom();
			return drop(builder, support.getTransferable(), target, new Point(zoom.unscale(p.x), zoom.unscale(p.y)));
		}
	}
}
