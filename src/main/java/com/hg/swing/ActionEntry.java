package com.hg.swing;

import javax.swing.ImageIcon;

/**
 * Menu and toolbar entry of the editor; same as BaseAction.
 */
public abstract class ActionEntry extends BaseAction {
	public ActionEntry(String name, ImageIcon icon, Object owner) {
		super(name, icon, owner);
	}
}
