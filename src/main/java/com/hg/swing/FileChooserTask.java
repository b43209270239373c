package com.hg.swing;

import javax.swing.JFileChooser;

/**
 * Work on the file chosen in chooser; run() leaves its outcome for execute() to give. By default
 * the result is the chosen file.
 */
public class FileChooserTask implements Runnable {
	public JFileChooser chooser;
	private Object result;

	public FileChooserTask(JFileChooser chooser) {
		this.chooser = chooser;
	}

	public void run() {
		setResult(chooser.getSelectedFile());
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/** Runs the task and gives its result. */
	public Object execute() {
		run();
		return result;
	}
}
