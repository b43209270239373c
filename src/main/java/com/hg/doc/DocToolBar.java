package com.hg.doc;

import com.hg.swing.AppletIcons;
import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The insert tool bar of the editor: a button for each control kind of the side panel, and
 * addControl, which places a new control on the current page.
 */
public class DocToolBar extends JToolBar {
	private DocBuilder builder;
	/**
	 * Where the next inserted control goes; each insert moves it down and right a little.
	 */
	private int offset = 0;

	public DocToolBar(DocBuilder builder) {
		this.builder = builder;
		setFloatable(false);
		setRollover(true);
		JButton text = new JButton(Resource.getIcon("text"));
		text.setToolTipText(Messages.get("doc.b.Ctl0"));
		// Id 0: DocHelper builds a plain text control and hands it back to addControl.
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DocHelper.createControl(DocToolBar.this.builder, 0, Messages.get("doc.b.Ctl0"), "");
			}
		});
		add(text);
		for (int i = 1; i <= SidePanel.KINDS.length; i++) {
			final int id = i;
			JButton b = new JButton(Resource.getIcon(SidePanel.KINDS[i - 1]));
			b.setToolTipText(Messages.get("doc.b.Ctl" + i));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addControl(DocToolBar.this.builder.sidePanel.getControl(id));
				}
			});
			add(b);
		}
		AppletIcons.styleToolBar(this);
	}

	/**
	 * Adds the control's element to the current document (when it is not there yet), shows it
	 * on the page and marks the document modified.
	 */
	public void addControl(DocControl control) {
		DocPage page = builder.getCurrentPage();
		if (page == null || control == null) {
			return;
		}
		DocModel model = page.getModel();
		BoxElement element = control.element;
		if (!model.body.children.contains(element)) {
			if (element.left == 0 && element.top == 0) {
				offset = (offset + 20) % 200;
				element.setAttribute("left", String.valueOf(20 + offset));
				element.setAttribute("top", String.valueOf(20 + offset));
			}
			// a size of its own, not the view's shared default; a picture's as in DocHelper.createControl
			if (element.width == 0 && element.height == 0) {
				element.setAttribute("width", control.autoSize ? "120" : "100");
				element.setAttribute("height", control.autoSize ? "120" : "24");
			}
			element.parent = model.body;
			model.body.children.add(element);
		}
		model.update();
		model.modified = true;
		builder.modified = true;
		page.reload();
		EditorView view = page.getEditorView();
		for (int i = 0; view != null && i < view.controls.size(); i++) {
			if (((DocControl) view.controls.get(i)).element == element) {
				view.select((DocControl) view.controls.get(i), false);
			}
		}
		builder.documentChanged();
	}
}
