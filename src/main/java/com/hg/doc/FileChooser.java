package com.hg.doc;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that takes and gives paths as strings. A start path may name a file; its folder
 * is then used.
 */
public class FileChooser extends JFileChooser {
	public FileChooser() {
	}

	public FileChooser(String startDir) {
		setStartDirectory(startDir);
	}

	public void setStartDirectory(String dir) {
		if (dir != null && dir.length() > 0) {
			setCurrentDirectory(new File(dir));
		}
	}

	/** Also opens the chooser in that file's folder. */
	public void setSelectedPath(String path) {
		if (path != null && path.length() > 0) {
			setSelectedFile(new File(path));
		}
	}

	/** "" when nothing is chosen. */
	public String getSelectedPath() {
		File f = getSelectedFile();
		return f == null ? "" : f.getPath();
	}

	public File getChosenFile() {
		return getSelectedFile();
	}
}
