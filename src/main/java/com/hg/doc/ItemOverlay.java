package com.hg.doc;

/**
 * A control for an ItemData element (a form item over the page); its data is that element.
 */
public class ItemOverlay extends DocControl {

	public ItemOverlay(DocBuilder builder, BoxElement element) {
		super(builder, element);
		data = element;
	}

	protected String contentName() {
		return "src";
	}
}
