package com.hg.swing;

import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dialog with a form of FormItem rows and OK/Cancel buttons. confirmed tells, after the dialog is
 * hidden, whether it was closed through OK.
 */
public class BaseDialog extends JDialog {
	public boolean confirmed;
	public ArrayList items = new ArrayList();
	/** Runs the OK and Cancel buttons and the Escape key. */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if ("ok".equals(e.getActionCommand())) {
				confirm();
			} else {
				cancel();
			}
		}
	};

	public BaseDialog() {
		this(null);
	}

	public BaseDialog(Component parent) {
		super(parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		getContentPane().setLayout(new BorderLayout());
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Escape closes like Cancel.
		getRootPane().registerKeyboardAction(buttonListener, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** Each showing starts unconfirmed. */
	public void setVisible(boolean visible) {
		if (visible) {
			confirmed = false;
		}
		super.setVisible(visible);
	}

	/** OK: marks the dialog confirmed and closes it. */
	protected void confirm() {
		confirmed = true;
		setVisible(false);
	}

	protected void cancel() {
		setVisible(false);
		confirmed = false;
	}

	/** The OK button first, then Cancel. */
	protected ArrayList createButtons() {
		ArrayList buttons = new ArrayList();
		JButton ok = new JButton(Messages.get("swing.OK"), Resource.getIcon("ok"));
		ok.setActionCommand("ok");
		buttons.add(ok);
		JButton cancel = new JButton(Messages.get("swing.Cancel"), Resource.getIcon("cancel"));
		cancel.setActionCommand("cancel");
		buttons.add(cancel);
		return buttons;
	}

	/** The buttons of createButtons, right-aligned; the first is the default button. */
	public JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ArrayList buttons = createButtons();
		for (int i = 0; i < buttons.size(); i++) {
			JButton button = (JButton) buttons.get(i);
			button.addActionListener(buttonListener);
			panel.add(button);
		}
		if (buttons.size() > 0) {
			getRootPane().setDefaultButton((JButton) buttons.get(0));
		}
		return panel;
	}

	public JPanel createItemPanel() {
		return layoutItems(items);
	}

	/** Rows of label and editor; the editors take the width. */
	protected JPanel layoutItems(List rows) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			FormItem item = (FormItem) rows.get(i);
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.weighty = item instanceof ParamItem ? ((ParamItem) item).size : 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(item.label), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(item.editor, c);
		}
		return panel;
	}

	protected FormItem findItem(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (((FormItem) items.get(i)).name.equals(name)) {
				return (FormItem) items.get(i);
			}
		}
		return null;
	}

	/** "" for a name with no row. */
	public String getItemValue(String name) {
		FormItem item = findItem(name);
		return item == null ? "" : item.getValue();
	}

	public void setItemValue(String name, String value) {
		FormItem item = findItem(name);
		if (item != null) {
			item.setValue(value);
		}
	}

	/** An empty row is reported and gets the focus. */
	public boolean isEmptyItem(String name) {
		FormItem item = findItem(name);
		if (item == null || item.getValue().trim().length() > 0) {
			return false;
		}
		Dialogs.showMessage(this, Messages.format("swing.CanNotNull", item.label));
		item.editor.requestFocus();
		return true;
	}

	public String getComponentValue(JComponent c) {
		return FormItem.valueOf(c);
	}

	/** Centers the dialog over its owner, or on the screen. */
	public void locateDialog() {
		setLocationRelativeTo(getOwner());
	}
}
