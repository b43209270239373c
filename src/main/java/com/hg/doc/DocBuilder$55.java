package com.hg.doc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * A task that writes a document to the server panel and then continues with the form handling.
 */
class DocBuilder$55 extends WorkTask {
	private final DocModel doc;
	private final String url;
	private final String format;
	private final boolean form;
	final DocBuilder builder;

	DocBuilder$55(DocBuilder builder, JComponent component, DocModel doc, String url, boolean form, String format) {
		super(component);
		this.builder = builder;
		this.doc = doc;
		this.url = url;
		this.form = form;
		this.format = format;
	}
	/**
	 * Written to memory in the format DocWriter picks for the url. The first two characters,
	 * expected to be "./", are always dropped for the server panel name.
	 */
	public void work() throws Exception {
		ByteArrayOutputStream bstr = new ByteArrayOutputStream();
		DocWriter.write(doc, bstr, DocWriter.formatFor(url));
		builder.serverPanel.addFile(new ByteArrayInputStream(bstr.toByteArray()), url.substring("./".length()));
	}

	/**
	 * afterSave always gets "xdoc" here. The format field goes only to DocBuilder.openServerPage, which runs
	 * after the save is recorded.
	 */
	public void finish() {
		builder.afterSave(url, "xdoc");
		DocBuilder.openServerPage(builder, url, form, format);
	}
}
