package com.hg.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser choice for one save format; toString() gives the extension with its dot (".jpd"),
 * which is added to a file name typed without one.
 */
public class FormatFilter extends FileFilter {
	public String extension;
	private String description;

	public FormatFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	public String getDescription() {
		return description + " (*." + extension + ")";
	}

	public String toString() {
		return "." + extension;
	}
}
