/*
 * Wraps a DocNode for a JTree, taking leaf status from the wrapped node and filling children only
 * when loadChildren is called.
 */
package com.hg.doc.model;

import com.hg.util.HgException;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * 变量树节点，包装一个DocNode，子节点在展开时载入
 */
public class DocTreeNode extends DefaultMutableTreeNode {
	/**
	 * Set by loadChildren; VariableTree checks it so a node's children are fetched only on its
	 * first expansion.
	 */
	public boolean loaded = false;

	public DocTreeNode(DocNode node) {
		super(node);
	}

	public boolean isLeaf() {
		return ((DocNode)getUserObject()).isLeaf();
	}

	/**
	 * Replaces all children with the wrapped node's current children.
	 */
	public void loadChildren() throws HgException {
		removeAllChildren();
		ArrayList children = ((DocNode)getUserObject()).getChildren();
		for (int i=0; i<children.size(); i++)
			add((MutableTreeNode)children.get(i));
		loaded = true;
	}
}
