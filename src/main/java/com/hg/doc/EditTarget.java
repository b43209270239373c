package com.hg.doc;

/**
 * What the editor's dialogs write to: the selected element of the current page, or the
 * document itself when nothing is selected.
 */
public class EditTarget {
	public DocModel model;
	public BoxElement element;

	public EditTarget(DocModel model, BoxElement element) {
		this.model = model;
		this.element = element;
	}

	public void putValue(String key, Object value) {
		if (element != null) {
			element.setAttribute(key, value == null ? "" : value.toString());
		}
		else {
			model.attributes.put(key, value);
		}
		model.modified = true;
	}

	public Object getValue(String key) {
		return element != null ? element.getAttribute(key) : model.attributes.get(key);
	}
}
