/*
 * The work step loads the document from url in the given format. Then finish or fail passes url,
 * template, openNew and the loaded document to openLoaded, and only fail supplies an exception.
 */
package com.hg.doc;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * A task that loads a document in the background; openLoaded then shows it, or the error.
 */
class DocBuilder$26 extends WorkTask {
	private final String url;
	private final String format;
	private final String template;
	private final boolean openNew;
	private DocModel loadedDoc;
	final DocBuilder builder;

	DocBuilder$26(DocBuilder builder, JComponent component, String url, String format, String template, boolean openNew) {
		super(component);
		this.builder = builder;
		this.url = url;
		this.format = format;
		this.template = template;
		this.openNew = openNew;
	}
	public void work() throws Exception {
		loadedDoc = Loader.load(url, format);
	}

	public void finish() {
		builder.openLoaded(url, template, openNew, loadedDoc, null);
	}

	public void fail(Exception exception) {
		// If Loader.load threw, loadedDoc was never assigned and is passed as null.
		builder.openLoaded(url, template, openNew, loadedDoc, exception);
	}
}
