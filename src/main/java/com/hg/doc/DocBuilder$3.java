/*
 * The work step posts the serialized document to the xdoc servlet under the serverUrl system
 * property and copies the response body to the location url names through ConfigFile. Then finish
 * reports the save to the builder with url and format.
 */
package com.hg.doc;

import com.hg.util.ConfigFile;
import com.hg.util.StreamUtil;
import com.hg.util.SysMgr;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JComponent;

import com.hg.swing.WorkTask;

/**
 * A task that posts the document to the server and stores the PDF it answers at the given location.
 */
class DocBuilder$3 extends WorkTask {
	private final DocModel doc;
	private final String url;
	private final String format;
	final DocBuilder builder;

	DocBuilder$3(DocBuilder builder, JComponent component, DocModel doc, String url, String format) {
		super(component);
		this.builder = builder;
		this.doc = doc;
		this.url = url;
		this.format = format;
	}
	public void work() throws Exception {
		String servletURL = SysMgr.getProperty("serverUrl");
		final String funcl = "l5ult5dw6jc6raltg5y4y7hlxm";
		URL funcUrl = new URL(servletURL+"/xdoc?_func="+funcl);
		HttpURLConnection conn = (HttpURLConnection) funcUrl.openConnection();
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setDoOutput(true);
		// The whole request body is written and its stream closed before getInputStream, which
		// sends the request and waits for the reply.
		OutputStream out = conn.getOutputStream();
		InputStream in = null;
		try {
			Serializer.writeTo(doc, out);
			out.flush();
			out.close();
			in = conn.getInputStream();
			// The variable out is reused for the destination, so the finally block closes
			// whichever stream it holds at that point; the request stream was closed above.
			out = new ConfigFile(url).openOutput();
			StreamUtil.copy(in, out);
		} finally {
			out.close();
			if (in != null) {
				in.close();
			}
			// The connection is released whether the copy succeeded or threw.
			conn.disconnect();
		}
	}

	public void finish() {
		builder.afterSave(url, format);
	}
}
