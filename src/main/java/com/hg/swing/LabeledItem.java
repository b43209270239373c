package com.hg.swing;

/**
 * A choice with a key (its value) and a shown label.
 */
public class LabeledItem extends ListItem {
	public LabeledItem(String key, String label) {
		super(key, label);
	}
}
