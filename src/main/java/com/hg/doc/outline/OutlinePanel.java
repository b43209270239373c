/*
 * A panel with a fixed tool bar above a scrolling outline tree. It starts with an empty, untitled
 * outline. setDocument swaps in a model built from the document's title and collected entries,
 * then expands the rows.
 */
package com.hg.doc.outline;

import com.hg.doc.DocModel;
import com.hg.doc.OutlineEntry;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;

/**
 * 大纲浏览器，以树的方式呈现
 */
public class OutlinePanel extends JPanel {
	public JToolBar toolBar = new JToolBar(Messages.get("doc.Outline"));
	public JTree tree;
	public DocModel document;
	
	public OutlinePanel() {
		super(new BorderLayout());

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		tree = new JTree(new OutlineTreeModel("", new ArrayList()));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	// 改变文档
	public void setDocument(DocModel doc) {
		document = doc;
		tree.setModel(new OutlineTreeModel(document.getTitle(), OutlineEntry.collect(document))); 
		// 展开所有节点
		for (int i=0; i<tree.getRowCount(); i++)
			tree.expandRow(i);
	}
	
	public boolean hasChildRows(){
		// More than one row means the title row has at least one entry showing below it.
		if(tree.getRowCount()>1) return true;
		else return false;
	}
}
