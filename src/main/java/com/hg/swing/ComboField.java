package com.hg.swing;

import javax.swing.JComboBox;

/**
 * Combo box whose value is the value of the chosen ListItem (or the chosen text).
 */
public class ComboField extends JComboBox implements ValueComponent {
	public ComboField() {
	}

	public String getValue() {
		Object item = getSelectedItem();
		if (item instanceof ListItem) {
			return ((ListItem) item).value;
		}
		return item == null ? "" : item.toString();
	}

	/**
	 * Selects the item with that value or text; an editable combo takes any other value as typed.
	 */
	public void setValue(String value) {
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (value.equals(item instanceof ListItem ? ((ListItem) item).value : String.valueOf(item))) {
				setSelectedIndex(i);
				return;
			}
		}
		if (isEditable()) {
			setSelectedItem(value);
		}
	}
}
