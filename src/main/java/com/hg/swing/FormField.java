package com.hg.swing;

import javax.swing.JComponent;

/**
 * A form row of the document dialogs; same as FormItem.
 */
public class FormField extends FormItem {
	public FormField(String name, String label, JComponent editor) {
		super(name, label, editor);
	}
}
