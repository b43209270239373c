/*
 * Tree node for an XML element or attribute whose children load lazily. loadChildren() adds
 * attribute nodes, then child-element nodes, once. isLeaf() answers from the dom4j element itself,
 * so an element not yet loaded still shows as expandable.
 */
package com.hg.swing.xmltree;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Element;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * XML树节点，用户对象为ElementNode或AttributeNode；元素的属性和子元素在展开时载入
 */
public class XmlTreeNode extends DefaultMutableTreeNode {
	private boolean loaded = false;

	public XmlTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Attributes come first, then child elements. Loads once; the tree only changes text later.
	 */
	public void loadChildren() {
		// Attribute nodes never get children, and the loaded flag stops a second call from adding
		// duplicates.
		if (loaded || !(getUserObject() instanceof ElementNode))
			return;
		loaded = true;
		Element element = (Element) ((ElementNode) getUserObject()).node;
		for (Iterator i = element.attributeIterator(); i.hasNext();)
			add(new XmlTreeNode(new AttributeNode((Attribute) i.next())));
		for (Iterator i = element.elementIterator(); i.hasNext();)
			add(new XmlTreeNode(new ElementNode((Element) i.next())));
	}

	public boolean isLeaf() {
		if (!(getUserObject() instanceof ElementNode))
			return true;
		Element element = (Element) ((ElementNode) getUserObject()).node;
		// Text alone does not make a branch: an element holding only text is a leaf.
		return element.attributeCount() == 0 && element.elements().isEmpty();
	}
}
