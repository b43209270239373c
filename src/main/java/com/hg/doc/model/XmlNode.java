/*
 * A tree node for one element of the predefined-label XML. Its expression is the value attribute,
 * and getChildren wraps each child element the same way, marking elements with no children as
 * leaves.
 */
package com.hg.doc.model;

import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * 预设定标签树节点Value为标签的替换道标签显示出来,this.label为替换的标签
 */
public class XmlNode extends DocNode {
	private Element element;
	public String value;

	public XmlNode(Element element, String name, String value, boolean leaf) {
		super();
		this.element = element;
		this.label = name;
		this.value = value;
		// Outside English the value is shown instead of the name. A value with () after its first
		// character loses its {% and ()%} markers, so {%today()%} shows as today.
		if(!Messages.isEnglish()){
			label = this.value;
			if(label.indexOf("()")>0){//替换为需要显示的
				label = StringCodec.replace(label,"{%","");
				label =	StringCodec.replace(label,"()%}","");
			}
		}
		this.leaf = leaf;
	}

	public ArrayList getChildren() throws HgException {
		ArrayList expressions = new ArrayList();
		try {
			for (Iterator i = element.elementIterator(); i.hasNext();) {
				Element child = (Element)i.next();
				expressions.add(new DocTreeNode(new XmlNode(child, 
					child.attributeValue("name"), child
							.attributeValue("value"), !child.elementIterator().hasNext())));
			}
		} catch (Exception e) {
		}
		return expressions;
	}

	public String getExpression() {
		return value;
	}
}
