/*
 * Builds a model whose hidden root, with an empty-string label, holds one LazyTreeNode for a
 * FileBrowserPanel over the workspace. That node's children are loaded at once, so the first
 * visible level is filled before display.
 */
package com.hg.doc.files;

import com.hg.doc.DocWorkspace;
import com.hg.util.HgException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 以隐藏的根节点包装顶层节点
 */
public class RootTreeModel extends DefaultTreeModel {

	public RootTreeModel(DocWorkspace workspace) {
		super(new DefaultMutableTreeNode(""));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
		LazyTreeNode newRoot = new LazyTreeNode(new FileBrowserPanel(workspace,"", false));
		root.add(newRoot);
		try {
			newRoot.loadChildren();
		} catch (HgException e) {
		}
	}
}
