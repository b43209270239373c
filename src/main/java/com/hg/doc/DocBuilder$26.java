package com.hg.doc;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * An invoke task. Loads a document.
 */
class DocBuilder$26 extends WorkTask {
	private final String url;
	private final String format;
	private final String template;
	private final boolean openNew;
	/**
	 * Stays null when loading fails, so fail passes null together with the exception.
	 */
	private DocModel loadedDoc;
	final DocBuilder builder;

	DocBuilder$26(DocBuilder docbuilder, JComponent jcomponent, String s, String s1, String s2, boolean flag) {
		super(jcomponent);
		builder = docbuilder;
		url = s;
		format = s1;
		template = s2;
		openNew = flag;
	}
	public void work() throws Exception {
		loadedDoc = Loader.load(url, format);
	}

	public void finish() {
		// Both outcomes go through openLoaded. A null exception marks a successful load.
		builder.openLoaded(url, template, openNew, loadedDoc, null);
	}

	public void fail(Exception exception) {
		builder.openLoaded(url, template, openNew, loadedDoc, exception);
	}
}
