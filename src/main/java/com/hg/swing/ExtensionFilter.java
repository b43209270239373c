/*
 * Filters a file chooser by extension. The constructor reduces each given pattern to lower-case
 * text, and accept() and getDescription() both work from that reduced list.
 */
package com.hg.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and files with one of the given extensions ("xdoc", ".xdoc" or "*.xdoc").
 */
public class ExtensionFilter extends FileFilter {
	private String[] extensions;

	public ExtensionFilter(String[] extensions) {
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			// Keeps only the text after the last dot, so "*.XDOC", ".xdoc" and "xdoc" all become
			// "xdoc"; without a dot lastIndexOf gives -1 and the whole string stays.
			this.extensions[i] = extensions[i].substring(extensions[i].lastIndexOf('.') + 1).toLowerCase();
		}
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			// The dot is added here, so "xdoc" matches "a.xdoc" but not "axdoc".
			if (name.endsWith("." + extensions[i])) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < extensions.length; i++) {
			buf.append(i > 0 ? ", *." : "*.").append(extensions[i]);
		}
		return buf.toString();
	}
}
