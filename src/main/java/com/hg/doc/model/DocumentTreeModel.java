/*
 * Builds the reference tree model around a RootNode for the given DocBuilder and loads the root's
 * children at once. An HgException there is swallowed.
 */
package com.hg.doc.model;

import com.hg.doc.DocBuilder;
import com.hg.util.HgException;

import javax.swing.tree.DefaultTreeModel;

/**
 * 树视图对应的模型类，作用类似JTable对应的Model
 */
public class DocumentTreeModel extends DefaultTreeModel {
	public DocumentTreeModel(DocBuilder context) {
		super(new DocTreeNode(new RootNode(context)));
		DocTreeNode root = (DocTreeNode)getRoot();
		try {
			root.loadChildren();
		} catch (HgException ex) {}
	}
}
