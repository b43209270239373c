package com.hg.doc;

import com.hg.doc.dialog.FileBrowserDialog;
import com.hg.doc.dialog.LoginDialog;
import com.hg.doc.files.DocTree;
import com.hg.doc.files.LazyTreeNode;
import com.hg.doc.files.RootTreeModel;
import com.hg.doc.files.SwingAction;
import com.hg.swing.AppletIcons;
import com.hg.swing.Dialogs;
import com.hg.swing.Resource;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The server panel of the editor: sign-in, the folder tree of the document server (DocTree of
 * FileBrowserPanel folders) and, below it, the files of the selected folder.
 */
public class DocWorkspace extends JPanel {
	/** the server client, shared with login */
	public ParamBuilder client;
	/** opens server documents; null without an editor */
	public DocBuilder editor;
	/** the sign-in service (LoginDialog, FileBrowserDialog) on the same client */
	public DocService login;
	private DocTree tree;
	private JPanel folderPanel;

	public DocWorkspace(DocBuilder editor) {
		this(editor, new ParamBuilder());
		setLayout(new BorderLayout());
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.setRollover(true);
		bar.add(button(Messages.get("doc.Login"), "privilege", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		}));
		bar.add(button(Messages.get("swing.Open"), "open", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		}));
		bar.add(button(Messages.get("swing.Refresh"), "refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		}));
		add(bar, BorderLayout.NORTH);

		tree = new DocTree(this);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showFolder();
			}
		});
		folderPanel = new JPanel(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), folderPanel);
		split.setDividerSize(6);
		split.setDividerLocation(160);
		add(split, BorderLayout.CENTER);
		AppletIcons.applyStyle(this);
		showFolder();
	}

	/**
	 * No view is built: the workspace of a DocService.
	 */
	protected DocWorkspace(DocBuilder editor, ParamBuilder client) {
		this.editor = editor;
		this.client = client;
		this.login = this instanceof DocService ? (DocService) this : new DocService(client);
	}

	private static JButton button(String tip, String icon, ActionListener l) {
		JButton b = new JButton(Resource.getIcon(icon));
		b.setToolTipText(tip);
		b.addActionListener(l);
		return b;
	}

	/** signs in through the LoginDialog, then lists the server */
	public void login() {
		LoginDialog dialog = new LoginDialog(login);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		refresh();
	}

	/** picks a server (or local) document and opens it in the editor */
	public void openFile() {
		if (!client.isLoggedIn()) {
			login();
			if (!client.isLoggedIn()) {
				return;
			}
		}
		FileBrowserDialog dialog = new FileBrowserDialog(login, this, "");
		dialog.showDialog();
		if (dialog.confirmed && dialog.selectedPath != null && editor != null) {
			String path = dialog.selectedPath;
			editor.open(path.startsWith(":") ? path.substring(1) : "./" + path, "");
		}
	}

	/**
	 * Stores a document on the server under a workspace path ("./" taken off); runs off the
	 * event thread, the listing is refreshed afterwards.
	 */
	public void addFile(InputStream in, String path) throws Exception {
		if (!client.isLoggedIn()) {
			throw new HgException(Messages.get("doc.NotConnect"));
		}
		client.upload(in, path);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reloadFolder();
			}
		});
	}

	/** rebuilds the tree from the server; the first folder is selected */
	public void refresh() {
		if (tree == null) {
			return;
		}
		tree.setModel(new RootTreeModel(this));
		tree.expandRow(0);
		tree.setSelectionRow(0);
		showFolder();
	}

	/** the selected folder's view again, with its file list reloaded */
	private void reloadFolder() {
		if (tree == null) {
			return;
		}
		TreePath path = tree.getSelectionPath();
		tree.clearSelection();
		tree.setSelectionPath(path);
	}

	/** shows the toolbar and view of the selected folder */
	private void showFolder() {
		folderPanel.removeAll();
		TreePath path = tree.getSelectionPath();
		if (path != null && path.getLastPathComponent() instanceof LazyTreeNode) {
			final LazyTreeNode node = (LazyTreeNode) path.getLastPathComponent();
			try {
				JToolBar bar = node.getToolBar();
				// after a folder action (and its dialogs) the node's children are listed again
				Component[] items = bar.getComponents();
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof AbstractButton && ((AbstractButton) items[i]).getAction() instanceof SwingAction) {
						((SwingAction) ((AbstractButton) items[i]).getAction()).after = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								reloadChildren(node);
							}
						};
					}
				}
				folderPanel.add(bar, BorderLayout.NORTH);
				folderPanel.add(node.getComponent(), BorderLayout.CENTER);
			} catch (Exception e) {
				Dialogs.showError(this, e);
			}
		}
		folderPanel.revalidate();
		folderPanel.repaint();
	}

	private void reloadChildren(LazyTreeNode node) {
		if (node.getRoot() != tree.getModel().getRoot()) {
			return; // the tree was rebuilt meanwhile
		}
		try {
			node.loadChildren();
		} catch (Exception e) {
			Dialogs.showError(this, e);
		}
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
	}
}
