/*
 * Fetches one page of a directory listing off the UI thread, then rebuilds the browse dialog's
 * table from it. The background step stores the rows on the dialog, and the success step turns
 * them into a read-only four-column model.
 */
package com.hg.doc.dialog;

import com.hg.swing.MapTableModel;
import com.hg.swing.BackgroundTask;
import com.hg.util.Messages;
import com.hg.doc.files.IconCellRenderer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class LoadTask extends BackgroundTask {
	final FileBrowserDialog owner;
	private final String dir;

	LoadTask(FileBrowserDialog browseDialog, JComponent c, String dir) {
		super(c);
		this.owner = browseDialog;
		this.dir = dir;
	}

	public void doInBackground() throws Exception {
		// Reads the page index and search text from the dialog when it runs, so page 1 requests
		// offset 15 with limit 15.
		owner.rows = owner.service.client.listFiles(dir, owner.currentPage() * FileBrowserDialog.PAGE_SIZE, FileBrowserDialog.PAGE_SIZE, owner.searchField.getText());
	}

	public void onSuccess() {
		MapTableModel dataModel = new MapTableModel(
			new String[] {"ICON", "NAME", "SIZE", "DATE"},
			new String[] {"", Messages.get("swing.Name"), Messages.get("swing.Size"), Messages.get("doc.ModifyDate")},
			null, owner.rows);
		dataModel.editable = false;
		// Setting a new model rebuilds the table's columns, so the renderers and widths below are
		// reapplied after every load.
		owner.table.setModel(dataModel);
		owner.table.getColumnModel().getColumn(0).setCellRenderer(new IconCellRenderer());
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		owner.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
		owner.table.getColumnModel().getColumn(3).setCellRenderer(renderer);
		owner.setColumnWidths(new int[] {24, 280, 80, 160});
	}
}
