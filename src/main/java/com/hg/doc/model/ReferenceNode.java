/*
 * A tree node for a control reference that offers only an attribute group. The attribute list
 * comes from a DocControl built from the reference, while the expressions use the reference's
 * name.
 */
package com.hg.doc.model;

import com.hg.doc.ControlRef;
import com.hg.doc.DocBuilder;
import com.hg.doc.DocControl;
import com.hg.doc.ExprBuilder;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.util.ArrayList;

/**
 * 显示报表对象的引用关系
 */
public class ReferenceNode extends DocNode{
	public ControlRef reference;
	
	public ReferenceNode(DocBuilder context,ControlRef reference) {
		super(context, reference.name);
		this.reference = reference;
	}
	
	public ArrayList getChildren()throws HgException {
		ArrayList children = new ArrayList();
		
		ArrayList attributeList = new ArrayList();
		children.add(new DocTreeNode(new GroupNode(Messages.get("doc.Attribute"), attributeList)));
		// A new DocControl is made on each call only to ask the property panel which attributes
		// apply.
		ArrayList props = context.propertyPanel.getAttributeList(new DocControl(context, reference));
		for(int i=0; i<props.size(); i++){
			String[] prop = (String[])props.get(i);
			attributeList.add(new DocTreeNode(new ExprItem(prop[1], ExprBuilder.attributeExpression(context, reference.name, prop[0]))));
 		}
		return children;
	}
}
