package com.hg.doc;

/**
 * A control for an element with fixed content (a rectangle or item element).
 */
public class StaticControl extends DocControl {

	public StaticControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
	}
}
