/*
 * Tree model over a dom4j element. The root node wraps it and loads its attributes and child
 * elements at once, so the first level is ready to show.
 */
package com.hg.swing.xmltree;

import javax.swing.tree.DefaultTreeModel;

import org.dom4j.Element;

/**
 * XML树模型，根为给定元素，根的子节点立即载入
 */
public class XmlTreeModel extends DefaultTreeModel {
	public XmlTreeModel(Element root) {
		super(new XmlTreeNode(new ElementNode(root)));
		((XmlTreeNode) getRoot()).loadChildren();
	}
}
