package com.hg.doc;

import javax.swing.JFileChooser;

import com.hg.swing.FileChooserTask;

/**
 * Loads the chosen file as a document; the result is null when it cannot be loaded.
 */
class DocBuilder$5 extends FileChooserTask {
	final DocBuilder builder;

	DocBuilder$5(DocBuilder builder, JFileChooser chooser) {
		super(chooser);
		this.builder = builder;
	}
	/**
	 * A file that is not an xdoc file, or that fails to load, gives a null result. Callers only
	 * check for null and never catch.
	 */
	public void run() {
		String path = chooser.getSelectedFile().getPath();
		if (Loader.isXdocFile(path)) {
			try {
				setResult(Loader.loadFrom(Loader.openFile(path)));
			}
			catch (Exception ex) {
				setResult(null);
			}
		}
		else {
			setResult(null);
		}
	}

}
