package com.hg.swing;

import com.hg.util.ValueConverter;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * One row of a form: a name to look it up by, the label shown and the editor.
 */
public class FormItem {
	public String name;
	public String label;
	public JComponent editor;

	public FormItem(String name, String label, JComponent editor) {
		this.name = name;
		this.label = label;
		this.editor = editor;
	}

	public String getValue() {
		return valueOf(editor);
	}

	public void setValue(String value) {
		setValue(editor, value);
	}

	/**
	 * The value of an editor as text: ValueComponents give their own, sliders their number,
	 * toggles "true"/"false".
	 */
	public static String valueOf(Component c) {
		if (c instanceof ValueComponent) {
			return ((ValueComponent) c).getValue();
		} else if (c instanceof JTextComponent) {
			return ((JTextComponent) c).getText();
		} else if (c instanceof JSlider) {
			return String.valueOf(((JSlider) c).getValue());
		} else if (c instanceof JToggleButton) {
			return String.valueOf(((JToggleButton) c).isSelected());
		} else if (c instanceof JLabel) {
			return ((JLabel) c).getText();
		}
		return "";
	}

	/**
	 * A value a slider cannot read keeps its current position.
	 */
	public static void setValue(Component c, String value) {
		if (c instanceof ValueComponent) {
			((ValueComponent) c).setValue(value);
		} else if (c instanceof JTextComponent) {
			((JTextComponent) c).setText(value);
		} else if (c instanceof JSlider) {
			JSlider slider = (JSlider) c;
			slider.setValue(ValueConverter.toInt(value.trim(), slider.getValue()));
		} else if (c instanceof JToggleButton) {
			((JToggleButton) c).setSelected("true".equals(value));
		} else if (c instanceof JLabel) {
			((JLabel) c).setText(value);
		}
	}
}
