package com.hg.swing;

import com.hg.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * Button that shows a colour and lets the user pick another. Its value is "#rrggbb", or
 * "#aarrggbb" for a colour that is not opaque.
 */
public class ColorButton extends JButton implements ValueComponent, Icon, ActionListener {
	protected Color color;

	public ColorButton(Color color) {
		this.color = color;
		setIcon(this);
		addActionListener(this);
	}

	/** Called after the user picked a colour. */
	public void colorChanged() {
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		Color c = JColorChooser.showDialog(this, Messages.get("swing.Color"), color);
		if (c != null) {
			setColor(c);
			colorChanged();
		}
	}

	public String getValue() {
		int rgb = color.getRGB();
		if (color.getAlpha() == 255) {
			return "#" + Integer.toHexString(0x1000000 | (rgb & 0xffffff)).substring(1);
		}
		return "#" + Long.toHexString(0x100000000L | (rgb & 0xffffffffL)).substring(1);
	}

	/** Text that is no colour keeps the current one. */
	public void setValue(String value) {
		String hex = value.trim().startsWith("#") ? value.trim().substring(1) : value.trim();
		try {
			long v = Long.parseLong(hex, 16);
			setColor(new Color((int) v, hex.length() > 6));
		} catch (NumberFormatException ignored) {
		}
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, getIconWidth(), getIconHeight());
		g.setColor(Color.GRAY);
		g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
	}

	public int getIconWidth() {
		return 32;
	}

	public int getIconHeight() {
		return 14;
	}
}
