/*
 * Runs the login dialog's connect-and-save step in the background. On success it closes the dialog
 * through the base confirm. A refused connection is wrapped in a localized error before the
 * default handling.
 */
package com.hg.doc.dialog;

import com.hg.swing.BackgroundTask;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.net.ConnectException;

import javax.swing.JComponent;

class LoginTask extends BackgroundTask {
	final LoginDialog owner;

	LoginTask(LoginDialog loginDialog, JComponent component) {
		super(component);
		this.owner = loginDialog;
	}

	public void doInBackground() throws Exception {
		owner.saveSettings();
	}

	public void onSuccess() {
		owner.superConfirm();
	}

	public void onError(Exception e) {
		if (e instanceof ConnectException) {
			e = new HgException(Messages.get("doc.ConnectFail"), e);
		}
		super.onError(e);
	}
}
