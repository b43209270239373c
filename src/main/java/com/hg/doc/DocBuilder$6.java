package com.hg.doc;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Saves and closes the builder shown in a separate frame when that frame is closed.
 */
class DocBuilder$6 extends WindowAdapter {
	private final DocBuilder builder;
	private final JFrame frame;
	final DocBuilder owner;

	DocBuilder$6(DocBuilder owner, DocBuilder builder, JFrame frame) {
		this.owner = owner;
		this.builder = builder;
		this.frame = frame;
	}
	/**
	 * Saves before the page loses its frame. The preview is cleared only when the page is the
	 * "$thumb$" page.
	 */
	public void windowClosing(WindowEvent e) {
		builder.saveDoc(false);
		builder.getCurrentPage().pageInfo.ownerFrame = null;
		frame.setVisible(false);
		builder.shutdownViews();
		if ("$thumb$".equals(builder.getCurrentPage().pageInfo.name)) {
			owner.propertyPanel.setPreview(null);
		}
	}
}
