/*
 * Lays out the items a subclass returns from getItems into the panel's content area, using a
 * ListLayout in mode 1 sized to the panel's current height and width.
 */
package com.hg.swing;

import com.hg.doc.ListLayout;

import java.util.List;

import javax.swing.Icon;

public abstract class ListPanel extends BasePanel {	
	private ListLayout pager;
	
	public ListPanel() {
		pager = new ListLayout();
		pager.setMode(1);
	}
	
	public ListPanel(Icon caption) {
		this();
		setCaption(caption);
	}

	protected void layoutContent() {
        pager.layout(content, getItems(), 0, getHeight(), getWidth());
    }
	
	public abstract List getItems();
}
