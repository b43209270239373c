/*
 * Leaf node that keeps a fixed expression beside its label; getExpression returns it unchanged.
 */
package com.hg.doc.model;

/**
 * 表达式叶节点：显示标签，拖放时给出表达式
 */
public class ExprItem extends DocNode {
	private String expression;

	public ExprItem(String label, String expression) {
		super(label);
		this.expression = expression;
		leaf = true;
	}

	public String getExpression() {
		return expression;
	}
}
