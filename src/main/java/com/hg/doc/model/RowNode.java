/*
 * Leaf row node; a null or empty name falls back to the row message followed by index + 1, so
 * index 0 gets 1.
 */
package com.hg.doc.model;

import com.hg.doc.DocBuilder;
import com.hg.util.Messages;

/**
 * 自动高度控件的一行；没有表达式，拖放时给出行名
 */
public class RowNode extends DocNode {
	public RowNode(DocBuilder context, int index, String name) {
		super(context, name == null || name.length() == 0 ? Messages.get("doc.Row") + (index + 1) : name);
		leaf = true;
	}
}
