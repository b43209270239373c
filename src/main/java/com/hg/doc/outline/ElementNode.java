/*
 * An outline item for one OutlineEntry. Its text is the trimmed title, it is a leaf when the entry
 * has no children, and child entries are wrapped anew on each getChildren call.
 */
package com.hg.doc.outline;

import com.hg.doc.OutlineEntry;

import java.util.ArrayList;

public class ElementNode extends OutlineItem {
	public OutlineEntry element;
	
	public ElementNode(OutlineEntry elem) {
		element = elem;
		text = elem.title.toString().trim();
		leaf = element.children.size() == 0;
	}
	
	public ArrayList getChildren() {
		ArrayList children = new ArrayList();
		for (int i=0; i<element.children.size(); i++)
			children.add(new OutlineTreeNode(new ElementNode((OutlineEntry)element.children.get(i))));
		return children;
	}
}
