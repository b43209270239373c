/*
 * Lists predefined labels read from conf/docConst.xml. The file is parsed once and kept in a
 * static field shared by every instance. getChildren turns each top-level element into an XmlNode,
 * which is a leaf when it has no child elements. getSortedConstants flattens elements three const
 * levels deep into ListItems sorted by text, and caches that list for the life of the class.
 */
package com.hg.doc.model;

import com.hg.doc.Res;
import com.hg.swing.ListItem;
import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.StringCodec;
import com.hg.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 预设定标签节点
 */
public class ConstantsNode extends DocNode {
	private static Document document; // 定义文档
	
	// 缓冲区，避免反复计算预设定标签
	private static List cache = null;

	public ConstantsNode() {
		super();
		label = Messages.get("doc.Predefined");
	}
	
	//
	// 载入、缓冲配置文件
	//
	private static Document getDocument() {
		if (document == null) {
			try {
				SAXReader reader = XmlUtil.createSAXReader(); 
				document = reader.read(Res.getResStream("conf/docConst.xml"));
			}
			catch (DocumentException ex) {
				// A parse failure leaves an empty document with no root element, so callers get no
				// constants instead of an error, and the file is not read again.
				document = DocumentHelper.createDocument();
			}
		}
		return document;
	}
	
	public ArrayList getChildren() throws HgException {
		ArrayList expressions = new ArrayList();

		Element root = getDocument().getRootElement();
		
		if (root != null) {
			for (Iterator i = root.elementIterator(); i.hasNext();) {
				Element elem = (Element) i.next();
				expressions.add(new DocTreeNode(new XmlNode(elem, elem.attributeValue("name"),
															elem.attributeValue("value"),
															!elem.elementIterator().hasNext())));
			}
			return expressions;
		}else
			return expressions;
	}
	
	public static List getSortedConstants() {
		// The list is built on the first call, and every later call returns the same list.
		if (cache == null) {
			cache = new ArrayList();
			
			Element root = getDocument().getRootElement();
			
			if (root != null) {
				List elements;
				// Only const elements exactly three levels below the root are picked.
				elements = root.selectNodes("const/const/const");
				for (int i = 0; i < elements.size(); i++) {
					Element elem = (Element) elements.get(i);
					// 去掉显示的{%%},在进行替换
					String changeTo = elem.attributeValue("value");
					changeTo = StringCodec.replace(changeTo,"{%","");
					// A value {%today()%} becomes today. The item pairs today() with today, or
					// with the name attribute when Messages.isEnglish() holds.
					changeTo = StringCodec.replace(changeTo,"()%}","");
					
					if (!Messages.isEnglish())
						cache.add(new ListItem(changeTo + "()",changeTo));
					else
						cache.add(new ListItem(changeTo + "()", elem.attributeValue("name")));
				}
				Collections.sort(cache, new Comparator() {
					public int compare(Object o1, Object o2) {
						return ((ListItem)o1).text.compareTo((((ListItem)o2).text));
					}
				});
			}
		}
		return cache;	
	}
}
