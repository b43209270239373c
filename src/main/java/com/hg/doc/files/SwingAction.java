package com.hg.doc.files;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * A toolbar action whose subclasses only give perform(); the name is also the tool tip.
 */
public abstract class SwingAction extends AbstractAction {
	/** the object the action works on */
	protected Object target;

	public SwingAction(String name, ImageIcon icon, Object target) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, name);
		this.target = target;
	}

	public abstract void perform();

	public void actionPerformed(ActionEvent e) {
		perform();
	}
}
