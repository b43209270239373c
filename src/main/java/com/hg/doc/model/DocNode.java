/*
 * Base node for the document reference tree. It holds a label shown through toString, a leaf flag
 * and the DocBuilder context, and by default it has no children and no expression. Subclasses
 * override getChildren and getExpression.
 */
package com.hg.doc.model;

import com.hg.doc.DocBuilder;
import com.hg.swing.NodeRenderer;
import com.hg.util.HgException;

import java.util.ArrayList;

/**
 * 文档引用树节点基类
 */
public class DocNode {
	public String label = "";
	protected boolean leaf = false;
	protected DocBuilder context;
	protected NodeRenderer renderer;
	
	public DocNode() {}
	
	public DocNode(String label) {
		this.label = label;
	}
	
	public DocNode(DocBuilder context, String label) {
		this.context = context;
		this.label = label;
	}

	public String toString() {
		return label;
	}
	
	public ArrayList getChildren() throws HgException {
		return new ArrayList();
	}
	
	public boolean isLeaf() {
		return leaf;
	}
	
	public String getExpression() {
		return null;
	}
}
