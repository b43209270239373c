package com.hg.doc.files;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * A toolbar action whose subclasses only give perform(); the name is also the tool tip.
 */
public abstract class SwingAction extends AbstractAction {
	/** target: the object the action works on (the subclasses reach it themselves) */
	public SwingAction(String name, ImageIcon icon, Object target) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, name);
	}

	/** called after perform, e.g. to list a folder's children again */
	public ActionListener after;

	public abstract void perform();

	public void actionPerformed(ActionEvent e) {
		perform();
		if (after != null) {
			after.actionPerformed(e);
		}
	}
}
