/*
 * Tool bar toggle that owns a popup menu. Pressing it selects the button and opens the menu;
 * closing the menu clears the selection, so the pressed state follows the menu.
 */
package com.hg.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tool bar button that drops down its menu below itself; it stays pressed while the menu shows.
 */
public class SwingToggle extends JToggleButton implements ActionListener, PopupMenuListener {
	private JPopupMenu menu = new JPopupMenu();

	public SwingToggle(String text, String iconName) {
		super(text, Resource.getIcon(iconName));
		setToolTipText(text);
		// Not focusable, so clicking it leaves the keyboard focus where it was.
		setFocusable(false);
		addActionListener(this);
		menu.addPopupMenuListener(this);
	}

	public JPopupMenu getDropDownMenu() {
		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		if (isSelected()) {
			// The offset (0, height) puts the menu's top-left corner at the button's bottom-left.
			menu.show(this, 0, getHeight());
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Runs however the menu closes, by choosing an item or clicking away.
		setSelected(false);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
