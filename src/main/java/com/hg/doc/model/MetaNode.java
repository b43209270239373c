/*
 * Lists document metadata expressions. Each entry of DocMeta.names becomes an item ${$m.name},
 * labelled by the doc.m message for the labelKeys entry at the same index. A final item,
 * ${$m.thumb}, is added for the thumbnail.
 */
package com.hg.doc.model;

import com.hg.doc.DocBuilder;
import com.hg.doc.DocMeta;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.util.ArrayList;

/**
 * 文档元数据表达式
 */
public class MetaNode extends DocNode {
	public MetaNode(DocBuilder context) {
		super(context, Messages.get("doc.Meta"));
	}
	
	public ArrayList getChildren() throws HgException {
		ArrayList expressions = new ArrayList();
		for (int i=0; i<DocMeta.names.length; i++)
			expressions.add(new DocTreeNode(new ExprItem(Messages.get("doc.m." + DocMeta.labelKeys[i]), "${$m." + DocMeta.names[i]+"}")));
		// 最后一条表达式放缩略图
		expressions.add(new DocTreeNode(new ExprItem(Messages.get("doc.Thumb"), "${$m.thumb}")));
		return expressions;
	}
}
