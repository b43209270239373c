/*
 * Shows remote files for browsing and picking. A lazily loaded directory tree sits on the left and
 * a paged file table on the right. Tree selection, search and the paging buttons all go through
 * showPage. showPage stores the page number in the page button's text and starts a LoadTask for
 * the selected node's path. That task reads the page back, fills rows and rebuilds the table. A
 * double-click or confirm joins the directory path with the chosen row's NAME into selectedPath.
 * The File button instead takes a local path from a chooser.
 */
package com.hg.doc.dialog;

import com.hg.doc.FileChooser;
import com.hg.doc.files.DocTree;
import com.hg.doc.files.FileBrowserPanel;
import com.hg.doc.files.LazyTreeNode;
import com.hg.doc.DocService;
import com.hg.swing.Resource;
import com.hg.swing.AppletIcons;
import com.hg.swing.BaseDialog;
import com.hg.swing.Dialogs;
import com.hg.swing.InputField;
import com.hg.util.ValueConverter;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class FileBrowserDialog extends BaseDialog {

	/**
	 * Guards showDialog so the first page is fetched only on the first showing; later showings
	 * keep the last listing.
	 */
	private boolean loaded = false;
	private DocTree tree;
	private String startDir;
	private JComponent parent;
	JTable table;
	private JButton pageButton;
	DocService service;
	/**
	 * Current page as row maps keyed by column names such as NAME; null until the first LoadTask
	 * has run, and replaced from that task's background step.
	 */
	List rows;
	InputField searchField;
	/**
	 * Rows per request; LoadTask asks for offset page × 15, so page index 2 starts at row 30.
	 */
	static final int PAGE_SIZE = 15;

	/**
	 * Read by the caller after the dialog closes: either a remote directory path plus file name,
	 * or a local chooser path prefixed with ":".
	 */
	public String selectedPath;
	
	public FileBrowserDialog(DocService service, JComponent parent, String startDir) {
		this.service = service;
		this.startDir = startDir;
		this.parent = parent;
		tree = new DocTree(service);
		// The selection listener is added below, so this initial selection of the root fires no
		// load; the first listing waits for showDialog.
		tree.setSelectionRow(0);
		tree.expandRow(0);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent event)
				throws ExpandVetoException {
				
			}
			public void treeWillExpand(TreeExpansionEvent event)
				throws ExpandVetoException {
				LazyTreeNode node = (LazyTreeNode)event.getPath().getLastPathComponent();
				try {
					// Children are fetched just before the node opens; a failure is reported but
					// no veto is thrown, so the node still expands with whatever it holds.
					node.ensureLoaded();
				} catch (Exception e) {
					Dialogs.reportError(e);
				}
			}
		});
		// Every selection change reloads the table; a new directory opens at its first page.
		tree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent event) {
				showPage(0);
			}
		});
		
		JSplitPane splitPane = new JSplitPane();
		JScrollPane scrollPane = new JScrollPane(tree);
		AppletIcons.applyStyle(scrollPane);
		splitPane.setLeftComponent(scrollPane);
		
		JPanel panel = new JPanel();
		AppletIcons.applyStyle(panel);
		panel.setLayout(new BorderLayout());
		
		JToolBar bar = new JToolBar();
		bar.setBorder(BorderFactory.createEmptyBorder());
		bar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		bar.setFloatable(false);
		bar.setRollover(true);
		searchField = new InputField();
		AppletIcons.setFixedSize(searchField, 120, 24);
		// Shared by Enter in the field and by the search button; both restart at page 0, and
		// LoadTask reads the field text as the filter.
		ActionListener searchListener = new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				showPage(0);
			}
		};
		searchField.addActionListener(searchListener);
		bar.add(searchField);
		JButton button = new JButton(Resource.getIcon("query"));
		button.setToolTipText(Messages.get("swing.Search"));
		bar.add(button);
		button.addActionListener(searchListener);
		panel.add(bar, BorderLayout.NORTH);
		
		try {
			table = new JTable();
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setRowHeight(24);
			table.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent evt) {
					if (evt.getClickCount() == 2) {
						confirm();
					}
				}
				public void mouseEntered(MouseEvent evt) {
				}
				public void mouseExited(MouseEvent evt) {
				}
				public void mousePressed(MouseEvent evt) {
				}
				public void mouseReleased(MouseEvent evt) {
				}
			});

			panel.add(new JScrollPane(table), BorderLayout.CENTER);
		} catch (Exception e) {
			Dialogs.showError(null, e);
		}

		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		panel.add(toolBar, BorderLayout.SOUTH);

		// The page number is kept only in this button's text: showPage writes index+1 into it and
		// currentPage parses it back, so "1" is page index 0; clicking it reloads the current
		// page.
		pageButton = new JButton("1", Resource.getIcon("refresh"));
		pageButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				showPage(currentPage());
			}
		});
		toolBar.add(pageButton);
		
		JButton preButton = new JButton(Resource.getIcon("pre"));
		preButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// On the first page this asks for -1, which showPage clamps back to 0.
				showPage(currentPage()-1);
			};
		});
		toolBar.add(preButton);

		JButton nextButton = new JButton(Resource.getIcon("next"));
		nextButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// a short page means there is no further page, so reload the current one
				if (rows == null || rows.size() >= PAGE_SIZE) {
					// For example, a full page of 15 rows moves on to the next index, while a page
					// of 7 reloads the same index.
					showPage(currentPage() + 1);
				} else {
					showPage(currentPage());
				}
			}
		});
		toolBar.add(nextButton);
		
		splitPane.setRightComponent(panel);
		splitPane.setDividerSize(6);
		splitPane.setDividerLocation(180);
		
		getContentPane().add(splitPane, BorderLayout.CENTER);

		JPanel buttonPanel = createButtonPanel();
		buttonPanel.add(new JLabel("        "), 0);
		JButton selectButton = new JButton(Messages.get("swing.File"), Resource.getIcon("open"));
		selectButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				chooseFile();
			}
		});
		// Inserted at index 0, so it sits ahead of the spacer and the base dialog's own buttons.
		buttonPanel.add(selectButton, 0);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setSize(780, 480);
		locateDialog();
		
		setTitle(Messages.get("swing.Open"));
		setModal(true);
	}

	private void loadDirectory() {
		// With no tree selection nothing loads, and the table keeps its previous rows.
		TreePath selectionPath = tree.getSelectionPath();
		if (selectionPath != null) {
			LazyTreeNode selectedNode = (LazyTreeNode)selectionPath.getLastPathComponent();
			FileBrowserPanel fileBrowser = (FileBrowserPanel)selectedNode.getUserObject();
			// The fetch runs as a background task bound to the root pane; its results reach rows
			// and the table model through LoadTask.
			new LoadTask(this, getRootPane(), fileBrowser.path).launch();
		}
	}

	/**
	 * Widths are applied by column position, so the array may not be longer than the table's
	 * column count; LoadTask passes four widths for its four columns.
	 */
	void setColumnWidths(int[] columnWidths) {
		TableColumnModel columnModel = table.getColumnModel();
		for (int i=0; i<columnWidths.length; i++) {
			columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
		}
	}
	
	protected void showPage(int i) {
		if (i < 0) {
			i = 0;
		}
		// The page is recorded before loading because LoadTask reads it back from this text rather
		// than taking it as an argument.
		pageButton.setText(String.valueOf(i+1));
		loadDirectory();
	}
	
	final int currentPage() {
		// For example, text "3" gives index 2.
		return ValueConverter.toInt(pageButton.getText(), 1) - 1;
	}
	
	protected void chooseFile() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setStartDirectory(startDir);
		fileChooser.setFileSelectionMode(FileChooser.FILES_ONLY);
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// Skips confirm(): it sets the base dialog's confirmed flag and hides the dialog
			// directly.
			selectedPath = ":" + fileChooser.getSelectedPath();
			confirmed = true;
			setVisible(false);
		}
	}
	
	protected void confirm() {
		String selectedPath = null;
		
		// Needs both a loaded page and a selected table row; otherwise a prompt asks for a file
		// and the dialog stays open.
		if (rows != null && table.getSelectedRow() >= 0) {
			LazyTreeNode selectedNode = (LazyTreeNode)tree.getSelectionPath().getLastPathComponent();
			FileBrowserPanel fileBrowser = (FileBrowserPanel)selectedNode.getUserObject();
			// The row's NAME is appended directly to the directory path; no separator is inserted
			// here.
			selectedPath = fileBrowser.path + ((HashMap)rows.get(table.getSelectedRow())).get("NAME");
		}
		if (selectedPath != null) {
			this.selectedPath = selectedPath;
			super.confirm();
		} else {
			Dialogs.showMessage(this, Messages.format("swing.PleaseSelect", Messages.get("swing.File")));
		}
	}
	
	public void showDialog() {
		if (!loaded) {
			loaded = true;
			showPage(0);
		}
		// The dialog is modal, so this call blocks until confirm or chooseFile hides it.
		setVisible(true);
	}

}
