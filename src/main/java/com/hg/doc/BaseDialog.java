package com.hg.doc;

import com.hg.swing.FormItem;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The document dialogs' BaseDialog: the swing one under the names the document code uses.
 * fields is the same list as items; paramItems are the rows of a filter editor while it is built
 * or read.
 */
public class BaseDialog extends com.hg.swing.BaseDialog {
	public ArrayList fields = items;
	public ArrayList paramItems;

	/** Modal unless a dialog says otherwise (FilterDialog); FormatDictDialog.edit waits on it. */
	public BaseDialog(Component parent) {
		super(parent);
		setModal(true);
	}

	public void confirm() {
		super.confirm();
	}

	public Component createFormPanel() {
		return createItemPanel();
	}

	public JPanel buildParamPanel() {
		return layoutItems(paramItems);
	}

	/** paramItems first, then the fields. */
	protected FormItem findItem(String name) {
		for (int i = 0; paramItems != null && i < paramItems.size(); i++) {
			if (((FormItem) paramItems.get(i)).name.equals(name)) {
				return (FormItem) paramItems.get(i);
			}
		}
		return super.findItem(name);
	}

	public boolean isFieldInvalid(String name) {
		return isEmptyItem(name);
	}

	public String getValue(String name) {
		return getItemValue(name);
	}

	public void centerDialog() {
		locateDialog();
	}

	public void centerOnParent() {
		locateDialog();
	}

	/** Called once the form is built and sized. */
	public void finishLayout() {
		locateDialog();
	}
}
