/*
 * Loads one page of the panel's folder listing: work asks the client for PAGE_SIZE entries at the
 * current page's offset, filtered by the search text, and stores them in panel.entries; finish
 * wraps that list in a read-only table model and sets the renderers and column widths.
 */
package com.hg.doc.files;

import com.hg.swing.BackgroundTask;
import com.hg.swing.MapTableModel;
import com.hg.util.Messages;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

class PageLoader extends BackgroundTask {
    final FileBrowserPanel panel;

    PageLoader(FileBrowserPanel panel, JComponent component) {
        super(component);
        this.panel = panel;
    }

    /**
     * Fetches one page with the current search text, starting at page × PAGE_SIZE, e.g. page 2
     * starts at offset 50.
     */
    public void work() throws Exception {
        panel.entries = panel.workspace.client.listFiles(panel.path, panel.currentPage()
        		* FileBrowserPanel.PAGE_SIZE, FileBrowserPanel.PAGE_SIZE, panel.searchField.getText());
    }

    public void finish() {
        // Column keys ICON, NAME, SIZE and DATE map to header labels in the same order; the icon
        // column has a blank header.
        MapTableModel tableModel = new MapTableModel(new String[] { "ICON", "NAME", "SIZE", "DATE" }, new String[] { "", Messages.get("swing.Name"),
                Messages.get("swing.Size"), Messages.get("doc.ModifyDate"), }, null, panel.entries);
        tableModel.editable = false;
        panel.fileTable.setModel(tableModel);
        panel.fileTable.getColumnModel().getColumn(0).setCellRenderer(new IconCellRenderer());

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        panel.fileTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        panel.fileTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // Widths follow the column order: icon 24, name 280, size 80 and date 160.
        panel.applyColumnWidths(new int[] { 24, 280, 80, 160 });
    }
}
