package com.hg.swing;

import com.hg.util.Messages;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Gives a text field a cut/copy/paste menu, and selects its text when it gets the focus.
 */
public class TextFieldSupport {
	public static void install(final JTextComponent field) {
		JPopupMenu menu = new JPopupMenu();
		addItem(menu, new DefaultEditorKit.CutAction(), "swing.Cut", "cut");
		addItem(menu, new DefaultEditorKit.CopyAction(), "swing.Copy", "copy");
		addItem(menu, new DefaultEditorKit.PasteAction(), "swing.Paste", "paste");
		field.setComponentPopupMenu(menu);
		field.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (!e.isTemporary()) {
					field.selectAll();
				}
			}
		});
	}

	private static void addItem(JPopupMenu menu, Action action, String key, String icon) {
		JMenuItem item = menu.add(action);
		item.setText(Messages.get(key));
		item.setIcon(Resource.getIcon(icon));
	}
}
