/*
 * Wraps a dom4j attribute as a tree user object shown as "@" plus its qualified name, e.g. "@id".
 */
package com.hg.swing.xmltree;

import org.dom4j.Attribute;
import org.dom4j.Node;

/**
 * XML树上的属性
 */
public class AttributeNode {
	public Node node;

	public AttributeNode(Attribute attribute) {
		node = attribute;
	}

	public String toString() {
		return "@" + ((Attribute) node).getQualifiedName();
	}
}
