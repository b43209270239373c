/*
 * The top outline item holding a list of OutlineEntry items. An empty name falls back to the
 * doc.Outline message, and each entry becomes an ElementNode inside an OutlineTreeNode.
 */
package com.hg.doc.outline;

import com.hg.doc.OutlineEntry;
import com.hg.util.Messages;

import java.util.ArrayList;

// 包装List，用于首层树节点
public class ListNode extends OutlineItem {
	public ArrayList items;
	
	public ListNode(String name, ArrayList children) {
		text = name.length() > 0 ? name : Messages.get("doc.Outline");
		items = children;
	}
	
	public ArrayList getChildren() {
		ArrayList children = new ArrayList();
		for (int i=0; i<items.size(); i++)
			children.add(new OutlineTreeNode(new ElementNode((OutlineEntry)items.get(i))));
		return children;
	}
}
