/*
 * A tree node listing aggregate formulas over one field of a report object. getChildren builds the
 * argument text from the field reference, a comma and the expression. It then returns a count
 * item, followed by sum, avg, max, min and link items that wrap that text in {%...%}.
 */
package com.hg.doc.model;

import com.hg.doc.DocBuilder;
import com.hg.doc.ExprBuilder;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.util.ArrayList;

/**
 * 列出某种类型的报表对象上的聚合公式
 */
public class AggregateNode extends DocNode {
	private String fieldName;
	public String expression;
	private boolean literal;
	
	public AggregateNode(DocBuilder builder, String label, String field, String expr) {
		this(builder, label, field, expr, false);
	}
	
	public AggregateNode(DocBuilder builder, String label, String field, String expr, boolean literal) {
		super(builder, label);
		if (label.length() == 0)
			this.label = Messages.get("swing.Text");
		fieldName = field;
		expression = expr;
		this.literal = literal; 
	}

	public ArrayList getChildren() throws HgException {
		String leadingField = ExprBuilder.fieldReference(context, fieldName, false, false) + ",";
		String expressionText;
		
		// Literal or ./-prefixed expressions go inside ${...}, with a leading __xpath__ (9
		// characters) dropped. With literal true, __xpath__a/b gives ref,${a/b}, and ./x gives
		// ref,${./x}. Others are used as written.
		if (literal || expression.startsWith("./"))
			expressionText = expression.startsWith("__xpath__") ? (leadingField + "${" + expression.substring(9)+"}")
																: leadingField + "${" + expression +"}";
		else
			expressionText = leadingField + expression;
		
		String[][] functions = {
			{"sum",  Messages.get("doc.sum")},
			{"avg",  Messages.get("doc.avg")},
			{"max",  Messages.get("doc.max")},
			{"min",  Messages.get("doc.min")},
			{"link", Messages.get("doc.link")}
		};
		
		ArrayList expressions = new ArrayList();
		expressions.add(new DocTreeNode(new ExprItem(Messages.get("doc.count"), "{%count(" + ExprBuilder.fieldReference(context, fieldName, false, false) + ")%}")));
		for (int i=0; i<functions.length; i++)
			expressions.add(new DocTreeNode(new ExprItem(functions[i][1], "{%" +functions[i][0]+"("+expressionText+
					(functions[i][0].indexOf("link") >= 0 ? ",','" : "") // link()指定分隔符参数
					+ ")%}")));
		return expressions;
	}
	
	public String getExpression() {
		return ExprBuilder.fieldExpression(context, fieldName, expression);
	}
}
