package com.hg.swing;

import javax.swing.JComponent;

/**
 * A parameter row of a filter editor. size is the share of spare height the row takes
 * (0: none), so a spacer with a size keeps the rows above at the top.
 */
public class ParamItem extends FormItem {
	public JComponent component;
	public int size;

	public ParamItem(String id, String label, JComponent component) {
		super(id, label, component);
		this.component = component;
	}
}
