package com.hg.swing;

/**
 * A named value found on a laid-out page: a field (element name, text) or a link (url, area "x,y,w,h").
 */
public class PageEntry {
	public String name;
	public String value;

	public PageEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
