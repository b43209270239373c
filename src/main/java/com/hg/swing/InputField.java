package com.hg.swing;

import javax.swing.JTextField;

/**
 * Text field of the forms and tool bars, with the edit menu of TextFieldSupport.
 */
public class InputField extends JTextField {
	public InputField() {
		TextFieldSupport.install(this);
	}
}
