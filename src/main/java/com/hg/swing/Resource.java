package com.hg.swing;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Icons of the user interface, loaded once from /com/hg/swing/icons/&lt;name&gt;.png.
 */
public class Resource {
	private static HashMap icons = new HashMap();

	/**
	 * An unknown name gives a blank 16x16 icon, never null.
	 */
	public static synchronized ImageIcon getIcon(String name) {
		ImageIcon icon = (ImageIcon) icons.get(name);
		if (icon == null) {
			BufferedImage image = null;
			try {
				InputStream in = Resource.class.getResourceAsStream("/com/hg/swing/icons/" + name + ".png");
				if (in != null) {
					image = ImageIO.read(in);
					in.close();
				}
			} catch (Exception ignored) {
			}
			if (image == null) {
				image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}
			icon = new ImageIcon(image);
			icons.put(name, icon);
		}
		return icon;
	}
}
