package com.hg.doc;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The table view of a document: the grid of its cells with the row header (PageRowView) that
 * selects rows and changes their heights.
 */
public class TablePane extends JPanel {
	public TableRows rows;
	public TableGrid grid;
	public DocBuilder builder;
	protected DocModel model;
	private Zoom zoom = new Zoom();
	private PageRowView rowView;

	public TablePane(DocBuilder builder, DocModel model) {
		super(new BorderLayout());
		this.builder = builder;
		this.model = model;
		rows = new TableRows(this);
		grid = new TableGrid(this);
		rowView = new PageRowView(this);
		JScrollPane sp = new JScrollPane(grid);
		sp.setRowHeaderView(rowView);
		add(sp);
		reload();
	}

	public Zoom zoom() {
		return zoom;
	}

	public DocModel getModel() {
		return model;
	}

	/** Builds rows and cells again from the model. */
	public void reload() {
		grid.stopEditing();
		rows.reload();
		grid.refresh();
		refresh();
	}

	/** Row heights of the grid and the size of the row header after a height change. */
	void refresh() {
		grid.updateHeights();
		rowView.setPreferredSize(new Dimension(rowView.headerWidth(), grid.getPreferredSize().height));
		rowView.revalidate();
		repaint();
	}

	void changed() {
		model.modified = true;
		if (builder != null) {
			builder.modified = true;
			builder.updateTitles();
		}
	}
}
