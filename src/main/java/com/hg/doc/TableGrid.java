package com.hg.doc;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The cells of a table document: cell (r, c) is the c-th element of row r of the pane's rows.
 * Editing a cell sets the element's text; an empty cell gets a new text element at its place.
 */
public class TableGrid extends JTable {
	private TablePane pane;
	private AbstractTableModel cells;

	public TableGrid(TablePane owner) {
		pane = owner;
		cells = new Cells();
		setModel(cells);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
	}

	public void stopEditing() {
		if (isEditing())
			getCellEditor().stopCellEditing();
	}

	/** Rebuilds the columns and sets the row heights. */
	public void refresh() {
		cells.fireTableStructureChanged();
		updateHeights();
	}

	public void updateHeights() {
		for (int i = 0; i < getRowCount(); i++)
			if (getRowHeight(i) != pane.rows.getHeight(i))
				setRowHeight(i, pane.rows.getHeight(i));
	}

	public void changeSelection(int row, int col, boolean toggle, boolean extend) {
		super.changeSelection(row, col, toggle, extend);
		pane.rows.selectionType = 2;
		pane.repaint();
	}

	private BoxElement cell(int r, int c) {
		List row = pane.rows.getRow(r);
		return c < row.size() ? (BoxElement) row.get(c) : null;
	}

	class Cells extends AbstractTableModel {
		public int getRowCount() {
			return Math.max(pane.rows.size() + 20, 50);
		}

		public int getColumnCount() {
			int n = 0;
			for (int i = 0; i < pane.rows.size(); i++)
				n = Math.max(n, pane.rows.getRow(i).size());
			return Math.max(n + 2, 8);
		}

		public Object getValueAt(int r, int c) {
			BoxElement e = cell(r, c);
			return e == null ? "" : e.getText();
		}

		public boolean isCellEditable(int r, int c) {
			return true;
		}

		public void setValueAt(Object v, int r, int c) {
			String s = v == null ? "" : v.toString();
			BoxElement e = cell(r, c);
			if (e == null && s.length() == 0)
				return;
			if (e == null) {
				// a new element at the cell's place, after the row's last element
				List row = pane.rows.getRow(r);
				BoxElement last = row.size() > 0 ? (BoxElement) row.get(row.size() - 1) : null;
				int w = pane.zoom().unscale(getColumnModel().getColumn(c).getWidth());
				e = new TextElement(pane.getModel());
				e.setAttribute("left", String.valueOf(last != null ? last.left + last.width : c * w));
				e.setAttribute("top", String.valueOf(pane.rows.getTop(r)));
				e.setAttribute("width", String.valueOf(w));
				e.setAttribute("height", String.valueOf(pane.rows.getUnits(r)));
				e.left = last != null ? last.left + last.width : c * w;
				e.top = pane.rows.getTop(r);
				e.width = w;
				e.height = pane.rows.getUnits(r);
				pane.getModel().body.children.add(e);
				pane.getModel().update();
			}
			e.setAttribute("text", s);
			if (e instanceof StringElement)
				((StringElement) e).text = s;
			pane.changed();
			pane.rows.reload();
			fireTableDataChanged();
			updateHeights();
		}
	}
}
