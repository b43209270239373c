/*
 * Renders a table cell as a centered icon. The icon is chosen by the NAME entry of that row's map
 * in the MapTableModel, and the cell value itself is not used.
 */
package com.hg.doc.files;

import com.hg.swing.AppletIcons;
import com.hg.swing.MapTableModel;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IconCellRenderer implements TableCellRenderer {
	public IconCellRenderer() {
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = new JLabel();
		// Only selected cells become opaque, so unselected cells let the table background show
		// through the label.
		if (isSelected) {
			label.setOpaque(true);
			label.setBackground(AppletIcons.getBackground());
		}
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setIcon(AppletIcons.getIcon(((HashMap) ((MapTableModel) table.getModel()).rows.get(row)).get("NAME").toString()));
		return label;
	}
}
