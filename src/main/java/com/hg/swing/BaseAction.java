package com.hg.swing;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Action with a name and icon; the name is also its tooltip. The third argument, the owner the
 * action works for, is not kept.
 */
public abstract class BaseAction extends AbstractAction {
	public BaseAction(String name, ImageIcon icon, Object owner) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, name);
	}
}
