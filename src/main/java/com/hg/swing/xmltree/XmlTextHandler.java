package com.hg.swing.xmltree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.dom4j.Node;

/**
 * Writes text edited in the XmlPanel into the selected node, then tells the listener: the event
 * source is the node, the command is the whole XML document after the change.
 */
public class XmlTextHandler {
	private ActionListener listener;

	public XmlTextHandler(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Without a tree or a selection nothing changes.
	 */
	public void applyText(XmlTree tree, String text) {
		if (tree == null || tree.getSelectionPath() == null)
			return;
		Object userObject = ((XmlTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
		Node node = userObject instanceof ElementNode ? ((ElementNode) userObject).node
				: ((AttributeNode) userObject).node;
		node.setText(text);
		tree.repaint();
		if (listener != null)
			listener.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED,
					node.getDocument() != null ? node.getDocument().asXML() : node.asXML()));
	}
}
