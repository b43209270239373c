/*
 * An action entry that, on each firing, builds a new BuilderDialog for the stored builder and
 * shows it, ignoring the event.
 */
package com.hg.doc;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import com.hg.swing.ActionEntry;

class DocBuilder$24 extends ActionEntry {
	final DocBuilder builder;
	DocBuilder$24(DocBuilder builder, String name, ImageIcon icon, Object owner) {
		super(name, icon, owner);
		this.builder = builder;
	}

	public void actionPerformed(ActionEvent e) {
		new BuilderDialog(builder).showDialog();
	}
}
