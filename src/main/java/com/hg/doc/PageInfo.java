package com.hg.doc;

import javax.swing.JFrame;

/**
 * Name and location of a document shown in a DocBuilder tab.
 */
public class PageInfo {
	public String name;
	/**
	 * Local path, URL or "./" server path the document was read from or saved to; "" when new.
	 */
	public String path;
	/**
	 * The separate frame the document is also edited in, or null.
	 */
	public JFrame ownerFrame;

	public PageInfo(String name, String path) {
		this.name = name;
		this.path = path == null ? "" : path;
	}
}
