package com.hg.doc;

/**
 * A reference to a control by its name, e.g. one named in an expression. The element is the
 * referenced one where known.
 */
public class ControlRef {
	public String name;
	public BoxElement element;

	public ControlRef(String name, BoxElement element) {
		this.name = name;
		this.element = element;
	}

	public String toString() {
		return name;
	}
}
