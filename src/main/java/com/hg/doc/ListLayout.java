package com.hg.doc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;

/**
 * Places a list of items in a container by hand, from item first on, as far as the height
 * allows. Mode 1 stacks them as full-width rows; mode 0 puts them side by side, wrapping at the
 * width. An item that is no Component is shown as a label of its text.
 */
public class ListLayout {
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Returns how many items were placed. */
	public int layout(Container content, List items, int first, int height, int width) {
		content.removeAll();
		int x = 0, y = 0, rowHeight = 0, count = 0;
		for (int i = first; i < items.size(); i++) {
			Object item = items.get(i);
			Component c = item instanceof Component ? (Component) item : new JLabel(String.valueOf(item));
			Dimension d = c.getPreferredSize();
			if (mode == 1) {
				d.width = width;
			} else if (x > 0 && x + d.width > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (y + d.height > height && count > 0) {
				break;
			}
			content.add(c);
			c.setBounds(x, y, d.width, d.height);
			if (mode == 1) {
				y += d.height;
			} else {
				x += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			count++;
		}
		content.repaint();
		return count;
	}
}
