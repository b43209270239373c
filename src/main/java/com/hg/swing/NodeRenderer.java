package com.hg.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer that shows a node's text with a fixed icon (the look's default when null).
 */
public class NodeRenderer extends DefaultTreeCellRenderer {
	public Icon icon;

	public NodeRenderer() {
	}

	public NodeRenderer(Icon icon) {
		this.icon = icon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (icon != null) {
			setIcon(icon);
		}
		return this;
	}
}
