/*
 * A modal form over the current tab's document settings. The constructor builds the fields once.
 * showDialog fills them from the document and waits for the user; on confirm it writes the values
 * back, marks both the document and the builder modified, and refreshes the page and the side
 * panels. Page sizes that are not positive integers keep their old values.
 */
package com.hg.doc;

import com.hg.swing.ComboField;
import com.hg.swing.FormField;
import com.hg.swing.InputField;
import com.hg.swing.LabeledItem;
import com.hg.util.Messages;

import java.awt.BorderLayout;

/**
 * The document settings of the current tab: title, author, organization, description, view
 * type and paper size. OK writes them into the document.
 */
public class BuilderDialog extends BaseDialog {
	private DocBuilder builder;
	/**
	 * The view type keys stored in the document; each one is shown under its localized label
	 * "doc.b.New_" plus the key.
	 */
	private static final String[] TYPES = {"text", "table", "page", "web"};

	public BuilderDialog(DocBuilder builder) {
		super(builder);
		this.builder = builder;
		setTitle(Messages.get("doc.b.Properties"));
		setModal(true);
		fields.add(new FormField("title", Messages.get("doc.b.Title"), new InputField()));
		fields.add(new FormField("author", Messages.get("doc.b.Author"), new InputField()));
		fields.add(new FormField("organization", Messages.get("doc.b.Organization"), new InputField()));
		fields.add(new FormField("description", Messages.get("doc.b.Description"), new InputField()));
		ComboField types = new ComboField();
		for (int i = 0; i < TYPES.length; i++) {
			types.addItem(new LabeledItem(TYPES[i], Messages.get("doc.b.New_" + TYPES[i])));
		}
		fields.add(new FormField("viewType", Messages.get("doc.b.ViewType"), types));
		fields.add(new FormField("pageWidth", Messages.get("doc.b.PageWidth"), new InputField()));
		fields.add(new FormField("pageHeight", Messages.get("doc.b.PageHeight"), new InputField()));
		getContentPane().add(createFormPanel(), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		setSize(380, 260);
		finishLayout();
	}

	/**
	 * Shows the settings of the current document; nothing happens without one.
	 */
	public void showDialog() {
		DocModel doc = builder.getCurrentDoc();
		if (doc == null) {
			return;
		}
		DocInfo info = doc.getInfo();
		setItemValue("title", text(info.title));
		setItemValue("author", text(info.author));
		setItemValue("organization", text(info.organization));
		setItemValue("description", text(info.description));
		setItemValue("viewType", doc.viewType);
		setItemValue("pageWidth", String.valueOf(doc.pageWidth));
		setItemValue("pageHeight", String.valueOf(doc.pageHeight));
		setVisible(true);
		// The dialog is modal, so setVisible returns only once it closes and confirmed is known;
		// cancelling leaves the document untouched.
		if (!confirmed) {
			return;
		}
		info.title = getValue("title");
		info.author = getValue("author");
		info.organization = getValue("organization");
		info.description = getValue("description");
		doc.pageWidth = toInt(getValue("pageWidth"), doc.pageWidth);
		doc.pageHeight = toInt(getValue("pageHeight"), doc.pageHeight);
		String type = getValue("viewType");
		// The comparison has to come before setViewType, because that call changes doc.viewType.
		boolean typeChanged = !type.equals(doc.viewType);
		doc.setViewType(type);
		doc.modified = true;
		builder.modified = true;
		// A new view type needs a new view; the others only a new layout.
		if (typeChanged) {
			// A changed type gives the page a new view of the model; otherwise reload only lays
			// the current view out again.
			builder.getCurrentPage().setModel(doc);
		}
		else {
			builder.getCurrentPage().reload();
		}
		builder.documentChanged();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * A blank, non-numeric, zero or negative entry returns def: "0" or "abc" keeps the old size,
	 * while " 600 " gives 600.
	 */
	private static int toInt(String s, int def) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : def;
		}
		catch (NumberFormatException e) {
			return def;
		}
	}
}
