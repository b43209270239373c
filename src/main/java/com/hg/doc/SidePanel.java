package com.hg.doc;

import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The control palette beside the page. Each control kind has an id from 1 up (the order of
 * KINDS); DocHelper.createControl asks for a new control of a kind by that id.
 */
public class SidePanel extends JPanel {
	public static final int IMAGE = 1, TABLE = 2, DATA = 3, REPEATER = 4, STATIC = 5, CONDITION = 6, ITEM = 7, TEXT = 8;
	/**
	 * Icon names of the kinds, by id - 1.
	 */
	public static final String[] KINDS = {"image", "table", "data", "repeater", "static", "condition", "item", "textbox"};
	private DocBuilder builder;

	public SidePanel(DocBuilder builder) {
		super(new GridLayout(0, 1, 2, 2));
		this.builder = builder;
		for (int i = 1; i <= KINDS.length; i++) {
			final int id = i;
			JButton b = new JButton(Messages.get("doc.b.Ctl" + i), Resource.getIcon(KINDS[i - 1]));
			b.setHorizontalAlignment(JButton.LEFT);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SidePanel.this.builder.docToolBar.addControl(getControl(id));
				}
			});
			add(b);
		}
	}

	/**
	 * A new control of the kind for the current document, not yet placed on the page; null for
	 * an unknown id or when no document is open.
	 */
	public DocControl getControl(int id) {
		DocModel doc = builder.getCurrentDoc();
		if (doc == null) {
			return null;
		}
		switch (id) {
		case IMAGE: return new AutoSizeControl(builder, doc);
		case TABLE:
			BoxElement table = new BoxElement(doc, new HashMap());
			table.kind = "autoheight";
			table.sizeMode = "autoheight";
			return new AutoHeightControl(builder, table);
		case DATA: return DocControl.create(builder, new DataElement(doc, new HashMap()));
		case REPEATER: return DocControl.create(builder, new FrameElement(doc, new HashMap()));
		case STATIC: return DocControl.create(builder, new RectElement(doc, new HashMap()));
		case CONDITION: return DocControl.create(builder, new TextRunElement(doc, new HashMap()));
		case ITEM: return DocControl.create(builder, new ItemData(doc, new HashMap()));
		case TEXT: return DocControl.create(builder, new TextElement(doc, new HashMap()));
		default: return null;
		}
	}
}
