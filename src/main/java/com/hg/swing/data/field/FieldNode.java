package com.hg.swing.data.field;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 数据字段树节点
 */
public class FieldNode extends DefaultMutableTreeNode {
	public Object source;
	public Object name;
	public int type;

	/**
	 * (source, name, type, userObject): the data source the field comes from, its name, its
	 * java.sql.Types code and a tree user object.
	 */
	public FieldNode(Object source, Object name, int type, Object userObject) {
		super(userObject);
		this.source = source;
		this.name = name;
		this.type = type;
	}

	public String getColumnName() {
		return name == null ? "" : name.toString();
	}

	public String toString() {
		return getColumnName();
	}
}
