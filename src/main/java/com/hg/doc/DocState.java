package com.hg.doc;

import com.hg.util.SysMgr;
import com.hg.xdoc.XImgFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor state shared by the dialogs: the current builder and document, and the image
 * filter plug-ins named by the "doc.xImgFilter" setting (class names separated by commas).
 */
public class DocState {
	public static DocState current;
	public static List imgFilters;

	public DocBuilder builder;
	public DocModel doc;

	public DocState(DocBuilder builder, DocModel doc) {
		this.builder = builder;
		this.doc = doc;
	}

	/**
	 * Loads the filter plug-ins once; a class that cannot be loaded is skipped.
	 */
	public static void loadFilters() {
		if (imgFilters != null) {
			return;
		}
		imgFilters = new ArrayList();
		String names = SysMgr.getProperty("doc.xImgFilter");
		if (names == null) {
			return;
		}
		String[] parts = names.split(",");
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].trim();
			if (name.length() > 0) {
				try {
					imgFilters.add((XImgFilter) Class.forName(name).newInstance());
				}
				catch (Throwable e) {
				}
			}
		}
	}
}
