/*
 * Shows an XML element as a tree between a search bar and a text bar. setDocument builds the
 * XmlTree and wires its selection so the text field shows the selected node's text; a null
 * document drops the tree and turns editing off. Search walks rows after the current selection,
 * expanding each as it goes, then wraps to the top. Enter in the text field or the OK button hands
 * the text and tree to actionTarget, which decides how to apply it.
 */
package com.hg.swing.xmltree;

import com.hg.swing.AppletIcons;
import com.hg.swing.InputField;
import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.dom4j.Element;
import org.dom4j.Node;

public class XmlPanel extends JPanel implements ActionListener {
    
	private InputField searchField;
	
	private InputField textField;
	
	public XmlTree tree;
	
	private JScrollPane scrollPane;
	
	/**
	 * Receives the edited text; while null, Enter and OK do nothing.
	 */
	public XmlTextHandler actionTarget;
	
	private JButton okButton;
	
	private JToolBar toolBar;
	
	/**
	 * Editing needs a tree, so with no document both the field and OK stay off whatever is passed.
	 */
	public void setEditingEnabled(boolean editable) {
		textField.setEditable(editable && tree != null);
		okButton.setVisible(editable && tree != null);
	}
	
	public void selectNode(Node node) {
		if (node != null) {
			// Rows are expanded as they are reached, so descendants appear as new rows and get
			// visited; a match needs the very same dom4j node object.
			for (int i = 0; ; ) {
				if (tree == null) {
					break;
				}
				tree.expandRow(i);
				Object userObject = ((XmlTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
				if ((userObject instanceof ElementNode && ((ElementNode) userObject).node == node)
				 || (userObject instanceof AttributeNode && ((AttributeNode) userObject).node == node)) {
					tree.setSelectionRow(i);
					tree.scrollPathToVisible(tree.getPathForRow(i));
					break;
				}
				// The row count is re-read each pass because expandRow adds rows.
				if (++i >= tree.getRowCount()) {
					break;
				}
			}
		}
	}
	
	public JToolBar getToolBar() {
		return toolBar;
	}

    public XmlPanel() {
        super();
        setLayout(new BorderLayout());
        
        // north
        
        JToolBar north = new JToolBar(Messages.getString("swing.ToolBar"));
        north.setLayout(new BorderLayout());
        north.setRollover(true);
        north.setFloatable(false);
		
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		north.add(toolBar, BorderLayout.WEST);
		
		searchField = new InputField();
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A blank entry is ignored here, while the button calls search, which then
				// prompts.
				if (searchField.getText().trim().length() > 0) {
					search();
				}				
			}
		});
		north.add(searchField, BorderLayout.CENTER);
		JButton searchButton = new JButton(Resource.getIcon("query"));
		searchButton.setToolTipText(Messages.getString("swing.Search"));
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		north.add(searchButton, BorderLayout.EAST);
		add(north, BorderLayout.NORTH);
		
		// center
		
		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		
		// south
		
		JToolBar south = new JToolBar();
		south.setLayout(new BorderLayout());
		south.setRollover(true);
		south.setFloatable(false);
		
		textField = new InputField();
		textField.setEditable(false);
		textField.addActionListener(this);
		south.add(new JLabel(new StringBuffer().append(Messages.getString("swing.Text")).append(":").toString()), BorderLayout.WEST);
		south.add(textField, BorderLayout.CENTER);
		okButton = new JButton(Resource.getIcon("ok"));
		okButton.setToolTipText(Messages.getString("swing.OK"));
		// Stays hidden until setEditingEnabled(true) with a tree present.
		okButton.setVisible(false);
		okButton.addActionListener(this);
		south.add(okButton, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);	
		AppletIcons.install(this);
    }

    public void setDocument(Element document) {
        
        if (document != null) {
			tree = new XmlTree(document);
			// The listener belongs to this tree, which replaces any earlier one in the viewport.
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					textField.setText(getTextForPath(e.getPath()));
					textField.setCaretPosition(0);
				}				
			});
			scrollPane.setViewportView(tree);
		} else {
			tree = null;
			setEditingEnabled(false);
			scrollPane.setViewportView(null);
		}
    }
    
    /**
     * Joins the node's display label and its text, so search matches either.
     */
    private String pathText(TreePath path) {
    	return new StringBuffer()
    		.append(((XmlTreeNode) path.getLastPathComponent()).getUserObject().toString()).append(getTextForPath(path))
			.toString();
    } 
    
    /**
     * Treats every user object that is not an ElementNode as an AttributeNode.
     */
    public String getTextForPath(TreePath path) {
    	Object node = ((XmlTreeNode) path.getLastPathComponent()).getUserObject();
		String text = "";
		if (node instanceof ElementNode) {
			text = ((ElementNode) node).node.getText();
		} else {
			text = ((AttributeNode) node).node.getText();
		}
		return text;
    }
    
    /**
     * Needs a tree with a selected row.
     */
    public String getSelectedText() {
    	return getTextForPath(tree.getSelectionPath());
    }
	
	public String getSelectedUniquePath() {
		Object node = ((XmlTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
		String path = "";
		if (node instanceof ElementNode) {
			path = ((ElementNode) node).node.getUniquePath();
		} else {
			path = ((AttributeNode) node).node.getUniquePath();
		}
		return path;
	}
	
	protected void search() {
		if (tree != null) {
			if (searchField.getText().trim().length() > 0) {
				String searchString = searchField.getText().trim().toLowerCase();
				int startRow = 0;
				// With no selection row 0 becomes selected, so the first pass starts at row 1 and
				// row 0 is only checked in the wrap pass; with zero rows nothing is selected and
				// startRow stays 0.
				if (tree.getRowCount() > 0 && (tree.getSelectionRows() == null || tree.getSelectionRows().length == 0)) {
					tree.setSelectionRow(0);
				} 
				if (tree.getSelectionRows() != null && tree.getSelectionRows().length >= 0) {
					startRow = tree.getSelectionRows()[0] + 1;
				} 
				// searching from the first row covers the whole tree, so no second pass is needed
				boolean searchedAll = startRow == 0;
				boolean found = false;
				for (int i = startRow; i < tree.getRowCount(); i++) {
					tree.expandRow(i);
					// Match is a case-insensitive substring test on label plus text.
					if (pathText(tree.getPathForRow(i)).toLowerCase().indexOf(searchString) >= 0) {
						tree.setSelectionRow(i);
						tree.scrollRowToVisible(i);
						found = true;
						break;
					}
				}
				if (!found && !searchedAll) {
					// The wrap pass runs up to and including the selected row: with row 3
					// selected, the first pass covers 4 to the end, this one 0 to 3.
					for (int i = 0; i <= tree.getSelectionRows()[0]; i++) {
						tree.expandRow(i);
						if (pathText(tree.getPathForRow(i)).toLowerCase().indexOf(searchString) >= 0) {
							tree.setSelectionRow(i);
							tree.scrollRowToVisible(i);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					JOptionPane.showMessageDialog(this, Messages.getString("swing.NotFound"));
				}
			} else {
				// Blank search text brings a prompt and returns focus to the field.
				JOptionPane.showMessageDialog(this, Messages.format("swing.PleaseInput", Messages.getString("swing.Text")));
				searchField.requestFocus();
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (actionTarget != null) {
			// The tree is passed so the handler can find the selected node itself.
			actionTarget.applyText(tree, textField.getText());
		}
	}

}
