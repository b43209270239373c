package com.hg.doc;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a table document: the elements of the body grouped by their top, each row in order
 * of left. Heights are kept in document units and given in pixels at the pane's zoom; rows past
 * the document's have the default height.
 */
public class TableRows {
	public static final int DEFAULT_HEIGHT = 20;
	/** 0 nothing, 1 rows (the range in selection), 2 cells of the grid. */
	public int selectionType;
	/** First and last selected row. */
	public Point selection = new Point(-1, -1);
	/** Each row a List of BoxElement. */
	public List rows = new ArrayList();
	private List heights = new ArrayList();
	private int origin;
	private TablePane pane;

	public TableRows(TablePane pane) {
		this.pane = pane;
		reload();
	}

	public void reload() {
		rows.clear();
		heights.clear();
		List all = new ArrayList();
		DocModel model = pane.getModel();
		if (model.body != null)
			for (int i = 0; i < model.body.children.size(); i++)
				if (model.body.children.get(i) instanceof BoxElement)
					all.add(model.body.children.get(i));
		Collections.sort(all, new Comparator() {
			public int compare(Object a, Object b) {
				BoxElement x = (BoxElement) a, y = (BoxElement) b;
				return x.top != y.top ? x.top - y.top : x.left - y.left;
			}
		});
		origin = all.size() > 0 ? ((BoxElement) all.get(0)).top : 0;
		List row = null;
		for (int i = 0; i < all.size(); i++) {
			BoxElement e = (BoxElement) all.get(i);
			if (row == null || ((BoxElement) row.get(0)).top != e.top) {
				row = new ArrayList();
				rows.add(row);
				heights.add(Integer.valueOf(1));
			}
			row.add(e);
			int h = ((Integer) heights.get(rows.size() - 1)).intValue();
			heights.set(rows.size() - 1, Integer.valueOf(Math.max(h, e.height)));
		}
		for (int i = 0; i < heights.size(); i++)
			if (((Integer) heights.get(i)).intValue() <= 1)
				heights.set(i, Integer.valueOf(DEFAULT_HEIGHT));
	}

	public int size() {
		return rows.size();
	}

	public List getRow(int i) {
		return i < rows.size() ? (List) rows.get(i) : Collections.EMPTY_LIST;
	}

	/** Height of a row in document units. */
	public int getUnits(int i) {
		return i >= 0 && i < heights.size() ? ((Integer) heights.get(i)).intValue() : DEFAULT_HEIGHT;
	}

	/** Height of a row in pixels. */
	public int getHeight(int i) {
		return Math.max(1, pane.zoom().scale(getUnits(i)));
	}

	/** Top of a row in document units. */
	public int getTop(int i) {
		int top = origin;
		for (int k = 0; k < i; k++)
			top += getUnits(k);
		return top;
	}

	public void setHeight(int i, int px) {
		if (i < 0)
			return;
		while (heights.size() <= i) {
			heights.add(Integer.valueOf(DEFAULT_HEIGHT));
			rows.add(new ArrayList());
		}
		heights.set(i, Integer.valueOf(Math.max(2, pane.zoom().unscale(px))));
		layout();
		pane.refresh();
	}

	public void setSelectedHeight(int px) {
		for (int i = selection.x; i <= selection.y; i++)
			setHeight(i, px);
	}

	/** Selects a range of rows (type 1; range.x first, range.y last) and shows it in the grid. */
	public void select(int type, Point range) {
		selectionType = type;
		selection = new Point(range);
		TableGrid g = pane.grid;
		int last = g.getRowCount() - 1;
		if (type == 1 && range.x <= last) {
			g.setRowSelectionInterval(range.x, Math.min(range.y, last));
			g.setColumnSelectionInterval(0, g.getColumnCount() - 1);
		}
	}

	public boolean isSelected(int i) {
		return selectionType == 1 && i >= selection.x && i <= selection.y;
	}

	/** Puts each row's elements below the rows above it, at the row's height. */
	private void layout() {
		int top = origin;
		for (int i = 0; i < rows.size(); i++) {
			List row = (List) rows.get(i);
			for (int k = 0; k < row.size(); k++) {
				BoxElement e = (BoxElement) row.get(k);
				e.setAttribute("top", String.valueOf(top));
				e.setAttribute("height", String.valueOf(getUnits(i)));
				e.top = top;
				e.height = getUnits(i);
			}
			top += getUnits(i);
		}
		pane.changed();
	}
}
