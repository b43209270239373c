/*
 * A folder node whose children are the list given at construction, returned as the same list on
 * every call.
 */
package com.hg.doc.model;

import com.hg.util.HgException;

import java.util.ArrayList;

/**
 * 一个文件夹节点，预先指定子节点
 */
public class GroupNode extends DocNode {
	private ArrayList children;
	
	public GroupNode(String label, ArrayList children) {
		super(label);
		this.children = children;
	}
	
	public ArrayList getChildren() throws HgException {
		return children;
	}
}
