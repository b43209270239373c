/*
 * Shows a JTree over a RootTreeModel with the root hidden and single selection. A LazyTreeNode
 * loads its children just before it expands. A click handler flips the checked flag of the
 * DocPanelBase behind a row.
 */
package com.hg.doc.files;

import com.hg.doc.DocWorkspace;
import com.hg.swing.Dialogs;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeSelectionModel;

/**
 * 显示报表中要用到的数据文件。
 */
public class DocTree extends JTree {
	public DocTree(DocWorkspace workspace) {
		super(new RootTreeModel(workspace));

		setDragEnabled(true);
		setRootVisible(false);
		DefaultTreeSelectionModel singleSelection = new DefaultTreeSelectionModel();
		singleSelection.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setSelectionModel(singleSelection);
		// Row 0 is the first visible row, the panel node under the hidden root, because
		// setRootVisible(false) ran first.
		setSelectionRow(0);

		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
			}

			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				LazyTreeNode node = (LazyTreeNode) event.getPath().getLastPathComponent();
				try {
					// Errors are shown in a dialog instead of becoming an ExpandVetoException, so
					// expansion goes on and loaded stays false, which lets the next expansion try
					// again.
					node.ensureLoaded();
				} catch (Exception e) {
					Dialogs.show(e);
				}
			}
		});
	}
	
    protected void toggleOnClick(MouseEvent event) {
    	// 点击行时切换节点的选中状态
        int row = getRowForLocation(event.getX(), event.getY());
        // getRowForLocation gives -1 when the click is off every row, so clicks on empty space do
        // nothing.
        if (row >= 0) {
        	DocPanelBase p = (DocPanelBase)((LazyTreeNode)getPathForRow(row).getLastPathComponent()).getUserObject();
        	p.setChecked(!p.isChecked());
        	repaint();
        }
    }		
}
