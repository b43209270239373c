/*
 * A background task whose work serializes the document in memory and hands the bytes to the server
 * panel. Its finish step then reports the save to the builder.
 */
package com.hg.doc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * A task that writes a document and adds it to the server panel.
 */
class DocBuilder$2 extends WorkTask {
	private final DocModel doc;
	private final String url;
	private final String format;
	final DocBuilder builder;

	DocBuilder$2(DocBuilder builder, JComponent component, DocModel doc, String url, String format) {
		super(component);
		this.builder = builder;
		this.doc = doc;
		this.url = url;
		this.format = format;
	}
	public void work() throws Exception {
		ByteArrayOutputStream bstr = new ByteArrayOutputStream();
		// The format written is derived from url, while the format field only goes to afterSave.
		DocWriter.write(doc, bstr, DocWriter.formatFor(url));
		// The substring drops the first two characters, whatever they are, so url is expected to
		// start with "./".
		builder.serverPanel.addFile(new ByteArrayInputStream(bstr.toByteArray()), url.substring("./".length()));
	}

	public void finish() {
		builder.afterSave(url, format);
	}
}
