package com.hg.swing;

/**
 * A list entry: value is what the code uses, text is what the list shows.
 */
public class ListItem {
	public String value;
	public String text;

	public ListItem(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
