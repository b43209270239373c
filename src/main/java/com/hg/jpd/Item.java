package com.hg.jpd;

import com.hg.doc.DocRenderer;

/**
 * An entry kept with a jpd page: a field (name, value) or a link (url, area "x,y,w,h" on the page).
 */
public class Item {
	/**
	 * Draws the xdoc source kept in a jpd (used for printing at the printer's resolution); set by the
	 * xdoc viewer. Without it only the stored page images are used.
	 */
	public static DocRenderer xdocRender;

	public static final String FIELD = "field";
	public static final String LINK = "link";

	public String type;
	public String name;
	public String value;

	public Item(String type, String name, String value) {
		this.type = type;
		this.name = name != null ? name : "";
		this.value = value != null ? value : "";
	}

	/** The link area as a rectangle, or null when the value is not "x,y,w,h". */
	public java.awt.Rectangle getArea() {
		String[] v = value.split(",");
		if(v.length != 4) return null;
		try {
			return new java.awt.Rectangle(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
					Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
		} catch(NumberFormatException e) {
			return null;
		}
	}

	public String toString() {
		return name;
	}
}
