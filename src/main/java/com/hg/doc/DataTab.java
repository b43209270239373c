package com.hg.doc;

import com.hg.data.Field;
import com.hg.swing.xmltree.XmlPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * The data tab of the editor: the current document's XML data shown in an XmlPanel, and the
 * source DataBinder hands to a session.
 */
public class DataTab extends JPanel {
	public XmlPanel xmlPanel;
	public DocModel doc;

	public DataTab(XmlPanel xmlPanel) {
		super(new BorderLayout());
		this.xmlPanel = xmlPanel;
		add(xmlPanel, BorderLayout.CENTER);
	}

	public void setDocument(DocModel doc) {
		this.doc = doc;
		xmlPanel.setDocument(doc == null ? null : getDataDocument().getRootElement());
		xmlPanel.setEditingEnabled(doc != null);
	}

	/**
	 * The parsed data of the current document (an empty &lt;data/&gt; document without one).
	 */
	public Document getDataDocument() {
		return doc != null ? doc.getDataDocument() : DocumentHelper.createDocument(DocumentHelper.createElement("data"));
	}

	/**
	 * The fields of a row of XML data: "__xpath__" + name for each child element and
	 * "__xpath__@" + name for each attribute, each name once. The argument is either XML text
	 * (its root is the row) or an XPath into the current data (the first node found is the row).
	 */
	public ArrayList parseXmlFields(String xml) throws Exception {
		ArrayList fields = new ArrayList();
		String xmlOrPath = xml == null ? "" : xml.trim();
		Node node = null;
		if (xmlOrPath.startsWith("<")) {
			node = DocumentHelper.parseText(xmlOrPath).getRootElement();
		}
		else if (xmlOrPath.length() > 0) {
			node = getDataDocument().selectSingleNode(xmlOrPath);
		}
		if (!(node instanceof Element)) {
			return fields;
		}
		Element row = (Element) node;
		ArrayList names = new ArrayList();
		for (Iterator it = row.attributeIterator(); it.hasNext();) {
			String name = "__xpath__@" + ((Attribute) it.next()).getName();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		for (Iterator it = row.elementIterator(); it.hasNext();) {
			String name = "__xpath__" + ((Element) it.next()).getName();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		for (int i = 0; i < names.size(); i++) {
			fields.add(new Field((String) names.get(i)));
		}
		return fields;
	}
}
