package com.hg.swing;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

public class SwingUtil {
	/**
	 * Lets an html pane use the dialog font and sizes it to its text at a fixed width, so it fits
	 * an option dialog.
	 */
	public static void adjustPane(JEditorPane pane) {
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(UIManager.getFont("Label.font"));
		pane.setSize(new Dimension(480, Short.MAX_VALUE));
		pane.setPreferredSize(new Dimension(480, pane.getPreferredSize().height + 8));
	}
}
