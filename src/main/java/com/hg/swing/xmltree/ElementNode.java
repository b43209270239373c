/*
 * Wraps a dom4j element as a tree user object, shown by its qualified name such as "xs:schema".
 */
package com.hg.swing.xmltree;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * XML树上的元素
 */
public class ElementNode {
	public Node node;

	public ElementNode(Element element) {
		node = element;
	}

	public String toString() {
		return ((Element) node).getQualifiedName();
	}
}
