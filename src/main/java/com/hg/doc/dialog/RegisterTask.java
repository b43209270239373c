/*
 * Sends a mail address, with the server URL from the login form, as a registration request in the
 * background. It shows the server's reply, or handles the error and then opens the mail prompt
 * again.
 */
package com.hg.doc.dialog;

import com.hg.swing.BackgroundTask;
import com.hg.swing.Dialogs;

import javax.swing.JComponent;

class RegisterTask extends BackgroundTask {
	private final String mail;
	private String message;

	final LoginDialog owner;

	RegisterTask(LoginDialog loginDialog, JComponent c, String mail) {
		super(c);
		this.owner = loginDialog;
		this.mail = mail;
		this.message = "";
	}

	public void doInBackground() throws Exception {
		message = owner.client.registerMail(owner.urlField.getText(), mail);
	}

	public void onSuccess() {
		Dialogs.showMessage(owner, message);
	}

	public void onError(Exception e) {
		super.onError(e);
		// After the error is shown, the user is asked for an address again.
		owner.register();
	}
}
