package com.hg.doc;

/**
 * A control for a text element; its "language" attribute tells how the text is read (txt, html, xdoc).
 */
public class TextControl extends DocControl {

	public TextControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
	}
}
