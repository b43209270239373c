package com.hg.doc;

/**
 * A control for a text run shown only where its "condition" expression holds; its content is the text.
 */
public class ConditionControl extends DocControl {

	public ConditionControl(DocBuilder builder, BoxElement element) {
		super(builder, element);
	}
}
