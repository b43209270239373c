/*
 * Before a DocTreeNode is expanded for the first time, its children are loaded, so the tree
 * fetches each level lazily.
 */
package com.hg.doc.model;

import com.hg.swing.Dialogs;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * 变量树：节点在第一次展开时载入子节点，选中的节点可拖放到页面
 */
public class VariableTree extends JTree {
	public VariableTree(DocumentTreeModel model) {
		super(model);
		setDragEnabled(true);
		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				Object node = e.getPath().getLastPathComponent();
				// A load failure is shown in a dialog but does not veto the expansion; loaded
				// stays false, so the next expansion tries again.
				try {
					if (node instanceof DocTreeNode && !((DocTreeNode)node).loaded)
						((DocTreeNode)node).loadChildren();
				} catch (Exception ex) {
					Dialogs.showError(ex);
				}
			}
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
			}
		});
	}
}
