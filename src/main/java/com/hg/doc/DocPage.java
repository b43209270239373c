package com.hg.doc;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * One tab of the DocBuilder: a document and its view (a TablePane for the table view type,
 * an EditorView for the others).
 */
public class DocPage extends JPanel {
	public PageInfo pageInfo;
	public JComponent view;
	private DocModel model;
	private DocBuilder builder;
	private JScrollPane scroll = new JScrollPane();

	public DocPage(DocBuilder builder, DocModel model, String name, String path) {
		super(new BorderLayout());
		this.builder = builder;
		pageInfo = new PageInfo(name, path);
		setModel(model);
	}

	public DocModel getModel() {
		return model;
	}

	public DocModel getDocModel() {
		return model;
	}

	public DocModel getDocument() {
		return model;
	}

	/**
	 * Shows another model, building the view that suits its view type.
	 */
	public void setModel(DocModel model) {
		this.model = model;
		removeAll();
		if ("table".equals(model.viewType)) {
			// the table view has its own scroll pane and row header
			view = new TablePane(builder, model);
			add(view, BorderLayout.CENTER);
		}
		else {
			view = new EditorView(builder, model);
			scroll.setViewportView(view);
			add(scroll, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public EditorView getEditorView() {
		return view instanceof EditorView ? (EditorView) view : null;
	}

	/**
	 * The element of the selected control of the view, or null.
	 */
	public BoxElement getSelectedElement() {
		EditorView ev = getEditorView();
		if (ev == null || ev.getSelection().isEmpty()) {
			return null;
		}
		return ((DocControl) ev.getSelection().get(0)).element;
	}

	/**
	 * Rebuilds the view from the model after the model was changed elsewhere.
	 */
	public void reload() {
		if (view instanceof EditorView) {
			((EditorView) view).reload();
		}
		else {
			((TablePane) view).reload();
		}
	}

	public void requestFocus() {
		view.requestFocus();
	}
}
