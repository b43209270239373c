package com.hg.swing;

/**
 * A component that a form reads and writes as one string value.
 */
public interface ValueComponent {
	public String getValue();

	public void setValue(String value);
}
