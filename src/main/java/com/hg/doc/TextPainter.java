package com.hg.doc;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws text into a rectangle.
 */
public class TextPainter {

	/** One line centred in the rectangle, in the current font and colour. */
	public static void drawCentered(Graphics2D g, Rectangle r, String s) {
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s, r.x + (r.width - fm.stringWidth(s)) / 2,
				r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
	}

	/**
	 * Text from the top of the rectangle, broken at line ends and where a line gets wider than
	 * the rectangle; align is left, center or right. Lines past the bottom are left out.
	 */
	public static void drawText(Graphics2D g, Rectangle r, String s, String align) {
		FontMetrics fm = g.getFontMetrics();
		int y = r.y + fm.getAscent();
		String[] paras = s.split("\n", -1);
		for (int p = 0; p < paras.length && y - fm.getAscent() < r.y + r.height; p++) {
			String rest = paras[p];
			do {
				int n = rest.length();
				while (n > 1 && fm.stringWidth(rest.substring(0, n)) > r.width)
					n--;
				// break after a space where there is one in the line
				int sp = rest.lastIndexOf(' ', n - 1);
				if (n < rest.length() && sp > 0)
					n = sp + 1;
				String line = rest.substring(0, n);
				rest = rest.substring(n);
				int x = r.x;
				if ("center".equals(align))
					x += (r.width - fm.stringWidth(line)) / 2;
				else if ("right".equals(align))
					x += r.width - fm.stringWidth(line);
				g.drawString(line, x, y);
				y += fm.getHeight();
			} while (rest.length() > 0 && y - fm.getAscent() < r.y + r.height);
		}
	}
}
