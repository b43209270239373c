package com.hg.swing;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table over a list of Maps: the cell of column c is row.get(keys[c]); names are the headers.
 * columnTypes, when a Class[], gives the column classes.
 */
public class MapTableModel extends AbstractTableModel {
	public String[] keys;
	public String[] names;
	public Object columnTypes;
	public List rows;
	public boolean editable = true;

	public MapTableModel(String[] keys, String[] names, Object columnTypes, List rows) {
		this.keys = keys;
		this.names = names;
		this.columnTypes = columnTypes;
		this.rows = rows;
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public int getColumnCount() {
		return keys.length;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public Class getColumnClass(int column) {
		return columnTypes instanceof Class[] ? ((Class[]) columnTypes)[column] : Object.class;
	}

	public Object getValueAt(int row, int column) {
		return ((Map) rows.get(row)).get(keys[column]);
	}

	public boolean isCellEditable(int row, int column) {
		return editable;
	}

	public void setValueAt(Object value, int row, int column) {
		((Map) rows.get(row)).put(keys[column], value);
		fireTableCellUpdated(row, column);
	}
}
