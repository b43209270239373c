/*
 * A JTree over an XmlTreeModel that loads each XmlTreeNode's children just before it expands,
 * filling the tree lazily, and draws cells with XmlCellRenderer. A loading failure is shown in an
 * error dialog and the expansion still goes ahead, since no veto is thrown.
 */
package com.hg.swing.xmltree;

import com.hg.swing.Dialogs;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.dom4j.Element;

public class XmlTree extends JTree {
	
	public XmlTree(Element document) {
		super(new XmlTreeModel(document));
		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				try {
					Object node = e.getPath().getLastPathComponent();
					if (node instanceof XmlTreeNode) {
						((XmlTreeNode) node).loadChildren();
					}
				} catch (Exception x) {
					Dialogs.showError(x);
				}
			}
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
			}
		});
		setCellRenderer(new XmlCellRenderer());
	}

}
