/*
 * An action entry that, when fired, calls runDocument(false) on the builder given at construction
 * and ignores the event itself.
 */
package com.hg.doc;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import com.hg.swing.ActionEntry;

class DocBuilder$17 extends ActionEntry {
	final DocBuilder builder;
	DocBuilder$17(DocBuilder builder, String name, ImageIcon icon, Object owner) {
		super(name, icon, owner);
		this.builder = builder;
	}

	public void actionPerformed(ActionEvent e) {
		builder.runDocument(false);
	}
}
