package com.hg.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shared look of the applet and application windows: colours, sizes, window icons and the frame
 * that dialogs open over.
 */
public class AppletIcons {
	private static Frame mainFrame;

	/**
	 * One styling for panels, scroll panes, tool bars and choosers; the other names are aliases.
	 */
	public static void applyStyle(JComponent c) {
		if (c instanceof JScrollPane) {
			c.setBorder(BorderFactory.createLineBorder(getBorderColor()));
		} else if (c instanceof JToolBar) {
			((JToolBar) c).setFloatable(false);
			((JToolBar) c).setRollover(true);
			c.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
	}

	public static void decorate(JComponent c) {
		applyStyle(c);
	}

	public static void install(JComponent c) {
		applyStyle(c);
	}

	public static void styleToolBar(JToolBar bar) {
		applyStyle(bar);
	}

	/** Background of selected cells. */
	public static Color getBackground() {
		Color c = UIManager.getColor("Table.selectionBackground");
		return c != null ? c : new Color(0xb8cfe5);
	}

	public static Color getBorderColor() {
		return new Color(0x7a8a99);
	}

	/** Translucent, because it is painted over the selected content. */
	public static Color selectionColor() {
		return new Color(0x33, 0x99, 0xff, 0x50);
	}

	public static int getFieldHeight() {
		return 24;
	}

	public static void setFixedSize(JComponent c, int width, int height) {
		Dimension d = new Dimension(width, height);
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
	}

	/** The registered main frame, else the active window. */
	public static Component getDialogParent() {
		if (mainFrame != null && mainFrame.isShowing()) {
			return mainFrame;
		}
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/** Icon of a file in a listing, chosen by its extension. */
	public static Icon getIcon(String fileName) {
		return Resource.getIcon(fileName.toLowerCase().endsWith(".xdoc") ? "xdoc" : "file");
	}

	public static void register(JFrame frame) {
		registerIcon(frame, Resource.getIcon("xdoc").getImage());
	}

	public static void registerIcon(JFrame frame, Image image) {
		frame.setIconImage(image);
		mainFrame = frame;
	}

	/** Sets the icon of the frame that holds c (an applet's browser frame, for example). */
	public static void setIcon(Component c, Image image) {
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w instanceof Frame) {
			((Frame) w).setIconImage(image);
		}
	}

	public static void showBelow(JComponent c, JPopupMenu menu, int gap) {
		menu.show(c, 0, c.getHeight() + gap);
	}

	/** Opens url in the desktop browser; where there is none, an error names the url. */
	public static void openUrl(String url) {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				throw new IOException(url);
			}
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Dialogs.showError(getDialogParent(), e);
		}
	}
}
