/*
 * Shows text in a monospaced area with tabs four columns wide, with Copy, Save and Close buttons
 * below it. Each button's command is also its icon name, and all three run through
 * actionPerformed. setContent fills the text and remembers the file name that Save suggests. Close
 * hides only a dialog handed in through setDialog.
 */
package com.hg.swing;

import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows source code in a monospaced text area, with buttons to copy it, save it to a file and
 * close the dialog it sits in.
 */
public class CodeEditor extends JPanel implements ActionListener {
	protected String fileName = "";
	protected JTextArea text = new JTextArea();
	private JDialog dialog;

	public CodeEditor(String language) {
		super(new BorderLayout());
		text.setFont(new Font("Monospaced", Font.PLAIN, 13));
		text.setTabSize(4);
		add(new JScrollPane(text), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttons, "swing.Copy", "copy");
		addButton(buttons, "swing.Save", "save");
		addButton(buttons, "swing.Close", "cancel");
		add(buttons, BorderLayout.SOUTH);
	}

	private void addButton(JPanel panel, String key, String command) {
		JButton button = new JButton(Messages.get(key), Resource.getIcon(command));
		button.setActionCommand(command);
		button.addActionListener(this);
		panel.add(button);
	}

	public void setContent(String fileName, String content) {
		this.fileName = fileName;
		text.setText(content);
		// Moves the caret to the start so the scroll pane shows the top of long text.
		text.setCaretPosition(0);
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Any command other than copy or save counts as Close, and with no dialog set it does
		// nothing.
		if (cmd.equals("copy")) {
			// With a null owner, nothing is told when another program later takes the clipboard.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.getText()), null);
		} else if (cmd.equals("save")) {
			save();
		} else if (dialog != null) {
			dialog.setVisible(false);
		}
	}

	/** Saves the text as UTF-8, suggesting the content's file name. */
	protected void save() {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(fileName));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				OutputStream out = new FileOutputStream(chooser.getSelectedFile());
				try {
					// Writes the whole text at once as UTF-8 bytes; an existing file is
					// overwritten without asking.
					out.write(text.getText().getBytes("UTF-8"));
				} finally {
					// Closed in finally so a failed write still releases the file.
					out.close();
				}
			} catch (Exception ex) {
				// Any failure to open or write the file is shown in an error dialog, not thrown.
				Dialogs.showError(this, ex);
			}
		}
	}
}
