/*
 * Names a value by a path inside an XML element and turns it into a ${xpath(...)} expression, a
 * column name taken from the last step, and, via buildAliases, a list of VARCHAR column aliases
 * describing what sits under the node the path selects. Each alias pairs a ${...} expression with
 * a display name stored under the "ALISE" property.
 */
package com.hg.swing.xmltree;

import com.hg.sql.ColumnInfo;
import com.hg.swing.data.field.FieldNode;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

public class XmlPathNode extends FieldNode {
	
	private Element element;
	
	private String path; 
	
	public XmlPathNode(Element element, String path) {
		super(null, null, 0, null);
		this.element = element;
		this.path = path;
	}
	
	/**
	 * An absolute path loses its first step: "/root/a/b" gives "${xpath(a/b)}", while "/root" or
	 * "a/b" is kept whole.
	 */
	public String getExpression() {
		if (path.startsWith("/") && path.indexOf("/", 1) > 0) {
			String xpath = path.substring(path.indexOf("/", 1) + 1);
			return new StringBuffer().append("${xpath(").append(xpath).append(")}").toString();
		} else {
			return new StringBuffer().append("${xpath(").append(path).append(")}").toString();
		}
	}
	
	public String getColumnName() {
		String column = path;
		if (column.lastIndexOf("/") >= 0) {
			column = column.substring(column.lastIndexOf("/") + 1);
		}
		return column.startsWith("@") ? column.substring(1) : column;
	}
	
	public static ArrayList buildAliases(Node node) {
		ArrayList aliases = new ArrayList();
		if (node != null) {
			if (node instanceof Element) {
				Element element = (Element) node;
				List attributes = element.attributes();
				for (int i = 0; i < attributes.size(); i++) {
					String name = ((Attribute) attributes.get(i)).getName();
					ColumnInfo alias = new ColumnInfo(new StringBuffer().append("${@").append(name).append("}").toString(), Types.VARCHAR);
					alias.properties.put("ALISE", name);
					aliases.add(alias);
				}
				List elements = element.elements();
				for (int i = 0; i < elements.size(); i++) {
					Element child = (Element) elements.get(i);
					String name = child.getName();
					int index = 0;
					boolean ambiguous = false;
					// Counts same-named siblings, stopping at the second, to decide whether a
					// position index is needed.
					for (int j = 0; j < elements.size(); j++) {
						if (((Element) elements.get(j)).getName().equals(name)) {
							index ++;
							if (index > 1) {
								ambiguous = true;
								break;
							}
						}
					}
					if (ambiguous) {
						// Index is the 1-based position among same-named siblings: for item, x,
						// item the second item becomes ${item[2]} with name item_2.
						index = 1;
						for (int j = 0; j < i; j++) {
							if (((Element) elements.get(j)).getName().equals(name)) {
								index ++;
							}
						}
					} else {
						index = -1;
					}
					// Children with attributes, text or no child elements give one alias, with
					// /text() appended when they carry attributes; others give one alias per
					// grandchild, e.g. ${addr/city} named addr_city.
					if (child.attributeCount() != 0 || child.getTextTrim().length() != 0 || !child.elementIterator().hasNext()) {
						ColumnInfo alias = new ColumnInfo(new StringBuffer()
							.append("${")
							.append(index > 0 ? new StringBuffer().append(name).append("[").append(index).append("]").toString() : name)
							.append(child.attributeCount() > 0 ? "/text()" : "")
							.append("}")
							.toString(),
						Types.VARCHAR);
						alias.properties.put("ALISE", index > 0 ? new StringBuffer().append(name).append("_").append(index).toString() : name);
						aliases.add(alias);
					} else {
						if (child.elementIterator().hasNext()) {
							Iterator children = child.elementIterator();
							while (children.hasNext()) {
								Element grandchild = (Element) children.next();
								ColumnInfo alias = new ColumnInfo(new StringBuffer()
									.append("${")
									.append(index > 0 ? new StringBuffer().append(name).append("[").append(index).append("]").toString() : name)
									.append("/").append(grandchild.getName())
									.append(grandchild.attributeCount() > 0 ? "/text()" : "")
									.append("}")
									.toString(),
								Types.VARCHAR);
								alias.properties.put("ALISE", new StringBuffer().append(index > 0 ? new StringBuffer().append(name).append("_").append(index).toString() : name).append("_").append(grandchild.getName()).toString());
								aliases.add(alias);
							}
						} 
					}
				}	
			}
			// When nothing qualified, including non-element nodes, a single "${}" alias is added
			// under the localized Text label.
			if (aliases.size() == 0) {
				String[] values = {"${}"};
				String[] titles = {Messages.getString("swing.Text")};
				for (int i = 0; i < values.length; i++) {
					ColumnInfo alias = new ColumnInfo(values[i], Types.VARCHAR);
					alias.properties.put("ALISE", titles[i]);
					aliases.add(alias);
				}
			}
		}
		return aliases;
	}
	
	public ArrayList fetchAliases() throws HgException {
		// An unmatched path yields null and thus an empty list.
		return buildAliases(element.selectSingleNode(path));
	}
	
}
