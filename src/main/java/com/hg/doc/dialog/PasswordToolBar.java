/*
 * A toolbar that wraps a password field so a form can read and set it as plain text through
 * ValueComponent.
 */
package com.hg.doc.dialog;

import com.hg.swing.ValueComponent;
import com.hg.swing.AppletIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPasswordField;
import javax.swing.JToolBar;

public class PasswordToolBar extends JToolBar implements ValueComponent {
	
	protected JPasswordField passwordField;
	
	public PasswordToolBar() {
		setLayout(new BorderLayout());
		setFloatable(false);
		setRollover(true);
		setBorder(null);

		passwordField = new JPasswordField();
		// The zero preferred width lets the centre slot stretch the field across the bar, while
		// its height matches other input fields.
		passwordField.setPreferredSize(new Dimension(0, AppletIcons.getFieldHeight()));
		add(passwordField, BorderLayout.CENTER);
	}

	public String getValue() {
		// Turns the field's char array into a String.
		return String.valueOf(passwordField.getPassword());
	}

	public void setValue(String text) {
		passwordField.setText(text);
	}
	
	public void requestFocus() {
		passwordField.requestFocus();
	}

}
