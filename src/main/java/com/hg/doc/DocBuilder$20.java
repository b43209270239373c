package com.hg.doc;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import com.hg.swing.ActionEntry;

/**
 * Action entry that calls saveDoc on the builder with true.
 */
class DocBuilder$20 extends ActionEntry {
	final DocBuilder builder;
	DocBuilder$20(DocBuilder docbuilder, String s, ImageIcon imageicon, Object obj) {
		super(s, imageicon, obj);
		builder = docbuilder;
	}

	public void actionPerformed(ActionEvent e) {
		builder.saveDoc(true);
	}
}
