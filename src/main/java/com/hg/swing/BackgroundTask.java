package com.hg.swing;

import javax.swing.JComponent;

/**
 * WorkTask with the other two sets of hook names: doInBackground/onSuccess/onError and
 * doInBackground/done with setStatus/execute. A subclass overrides the hooks of one set; the rest
 * do nothing, and an error is shown.
 */
public abstract class BackgroundTask extends WorkTask {
	public BackgroundTask(JComponent component) {
		super(component);
	}

	public void doInBackground() throws Exception {
	}

	public void onSuccess() {
	}

	public void done() {
	}

	public void onError(Exception e) {
		super.fail(e);
	}

	public void work() throws Exception {
		doInBackground();
	}

	public void finish() {
		onSuccess();
		done();
	}

	public void fail(Exception e) {
		onError(e);
	}

	public void setStatus(String status) {
		setMessage(status);
	}

	public void execute() {
		launch();
	}
}
