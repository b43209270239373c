/*
 * A tree model whose root wraps a ListNode built from the given title and outline entries.
 */
package com.hg.doc.outline;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

public class OutlineTreeModel extends DefaultTreeModel {

	public OutlineTreeModel(String title, ArrayList items) {
		super(new OutlineTreeNode(new ListNode(title, items)));
	}
}
