package com.hg.swing;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel with an optional caption on top and a content area that subclasses lay out by hand in
 * layoutContent(), on every layout.
 */
public abstract class BasePanel extends JPanel {
	protected JPanel content = new JPanel(null);
	private JLabel caption;

	public BasePanel() {
		super(new BorderLayout());
		add(content, BorderLayout.CENTER);
	}

	public void setCaption(Icon icon) {
		if (caption == null) {
			caption = new JLabel();
			add(caption, BorderLayout.NORTH);
		}
		caption.setIcon(icon);
	}

	public void doLayout() {
		super.doLayout();
		layoutContent();
	}

	protected void layoutContent() {
	}
}
