package com.hg.swing;

import com.hg.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
		addItem(menu, field, new DefaultEditorKit.CutAction(), "swing.Cut", "cut");
		addItem(menu, field, new DefaultEditorKit.CopyAction(), "swing.Copy", "copy");
		addItem(menu, field, new DefaultEditorKit.PasteAction(), "swing.Paste", "paste");
		field.setComponentPopupMenu(menu);
		field.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (!e.isTemporary()) {
					field.selectAll();
				}
			}
		});
	}

	/** The item acts on the field it was opened on: a text action takes its event's source. */
	private static void addItem(JPopupMenu menu, final JTextComponent field, final Action action, String key,
			String icon) {
		JMenuItem item = menu.add(Messages.get(key));
		item.setIcon(Resource.getIcon(icon));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(new ActionEvent(field, e.getID(), e.getActionCommand()));
			}
		});
	}
}
