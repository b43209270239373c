package com.hg.doc;

/**
 * The server workspace without an editor and without a view: the client for LoginDialog and
 * FileBrowserDialog.
 */
public class DocService extends DocWorkspace {
	public DocService(ParamBuilder client) {
		super(null, client);
	}

	/** the signed-in user, "" before sign-in */
	public String getUser() {
		return client.getUser();
	}
}
