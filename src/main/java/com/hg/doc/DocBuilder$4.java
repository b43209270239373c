package com.hg.doc;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * A task that saves a document to the given location.
 */
class DocBuilder$4 extends WorkTask {
	private final DocModel doc;
	private final String url;
	private final String format;
	final DocBuilder builder;

	DocBuilder$4(DocBuilder builder, JComponent component, DocModel doc, String url, String format) {
		super(component);
		this.builder = builder;
		this.doc = doc;
		this.url = url;
		this.format = format;
	}
	/**
	 * DocSaver writes a .jpd, Loader the other formats. The builder is told about the save only in
	 * finish.
	 */
	public void work() throws Exception {
		if (format.equals("jpd")) {
			DocSaver.write(doc, url);
		} else {
			Loader.saveTo(doc, url);
		}
	}

	public void finish() {
		builder.afterSave(url, format);
	}
}
