/*
 * Renders XmlTreeNode cells. The default renderer first sets colors and borders, then the text and
 * icon are replaced with the node's name and a value cut to 40 characters.
 */
package com.hg.swing.xmltree;

import com.hg.swing.Resource;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 元素显示为"名称"或"名称: 文本"，属性显示为"@名称 = 值"
 */
public class XmlCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object node = ((XmlTreeNode) value).getUserObject();
		// Element text is trimmed; attribute values are not.
		String text = node instanceof ElementNode ? ((ElementNode) node).node.getText().trim()
				: ((AttributeNode) node).node.getText();
		// Example: a 50-character value shows its first 40 characters followed by "...".
		if (text.length() > 40)
			text = text.substring(0, 40) + "...";
		if (node instanceof AttributeNode) {
			setText(node + " = " + text);
			setIcon(Resource.getIcon("attribute"));
		} else {
			// An element shows its text only as a leaf, with no attributes or child elements;
			// branches show only the name.
			setText(text.length() > 0 && leaf ? node + ": " + text : node.toString());
			setIcon(Resource.getIcon("element"));
		}
		return this;
	}
}
