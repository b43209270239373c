package com.hg.swing;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer of a node's text with the look's default icon.
 */
public class NodeRenderer extends DefaultTreeCellRenderer {
}
