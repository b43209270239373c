package com.hg.doc;

/**
 * A control for an element repeated once per item of its "item" expression (a frame or content group).
 */
public class RepeaterControl extends DocControl {

	public RepeaterControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
	}

	protected String contentName() {
		return "item";
	}
}
