package com.hg.doc.files;

import com.hg.swing.Dialogs;
import com.hg.swing.Resource;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JToolBar;

/**
 * A node of the server tree (the user object of a LazyTreeNode): its title, its child nodes, its
 * view and the toolbar of its folder actions.
 */
public abstract class DocPanelBase {
	/** shown in the tree */
	public String title = "";
	private boolean checked;

	public DocPanelBase() {
	}

	/** the child tree nodes */
	public abstract ArrayList listEntries() throws HgException;

	/** builds the view shown when the node is selected */
	public abstract Component buildView();

	public abstract void createFolder();

	public abstract void deleteFolder();

	public ArrayList createChildNodes() throws HgException {
		return listEntries();
	}

	/** called after the children were loaded */
	public void childrenLoaded() {
	}

	/** the view, built anew on each call (so its content is loaded again) */
	public Component getComponent() throws HgException {
		return buildView();
	}

	/**
	 * A new toolbar on each call (LazyTreeNode appends its actions to it): create folder, and
	 * delete folder after a confirmation.
	 */
	public JToolBar getToolBar() throws HgException {
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.setRollover(true);
		bar.add(new SwingAction(Messages.get("doc.NewFolder"), Resource.getIcon("add"), this) {
			public void perform() {
				createFolder();
			}
		});
		bar.add(new SwingAction(Messages.get("doc.DeleteFolder"), Resource.getIcon("delete"), this) {
			public void perform() {
				if (Dialogs.confirm()) {
					deleteFolder();
				}
			}
		});
		return bar;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String toString() {
		return title;
	}
}
