/*
 * Tree node that pulls its children from the wrapped OutlineItem the first time any child accessor
 * is called.
 */
package com.hg.doc.outline;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 大纲树节点，第一次访问子节点时从OutlineItem载入
 */
public class OutlineTreeNode extends DefaultMutableTreeNode {
	private boolean loaded = false;

	public OutlineTreeNode(OutlineItem item) {
		super(item);
	}

	/**
	 * loaded is set before adding because DefaultMutableTreeNode.add calls getChildCount, which
	 * would otherwise call load again without end; the items must already be MutableTreeNodes.
	 */
	private void load() {
		if (!loaded) {
			loaded = true;
			ArrayList items = ((OutlineItem)getUserObject()).getChildren();
			for (int i=0; i<items.size(); i++)
				add((MutableTreeNode)items.get(i));
		}
	}

	/**
	 * Leaf status comes from the item, so asking it never triggers a load.
	 */
	public boolean isLeaf() {
		return ((OutlineItem)getUserObject()).leaf;
	}

	public int getChildCount() {
		load();
		return super.getChildCount();
	}

	public TreeNode getChildAt(int index) {
		load();
		return super.getChildAt(index);
	}

	public int getIndex(TreeNode child) {
		load();
		return super.getIndex(child);
	}

	public Enumeration children() {
		load();
		return super.children();
	}
}
