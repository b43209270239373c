package com.hg.swing;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action with a name and icon. The third argument is an accelerator (KeyStroke), a tooltip
 * (String), or else the owner that the action works for.
 */
public abstract class BaseAction extends AbstractAction {
	public Object owner;

	public BaseAction(String name, ImageIcon icon, Object extra) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, name);
		if (extra instanceof KeyStroke) {
			putValue(ACCELERATOR_KEY, extra);
		} else if (extra instanceof String) {
			putValue(SHORT_DESCRIPTION, extra);
		} else {
			owner = extra;
		}
	}
}
