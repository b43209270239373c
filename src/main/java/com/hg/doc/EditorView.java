package com.hg.doc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * The page of a document in the editor: a DocControl for each element of the model's body, at
 * its place on the page. Controls are selected, moved and resized with the mouse; a double click
 * edits the content in a ConfirmOverlay. Delete removes, the arrow keys move and Ctrl+D
 * duplicates the selection. The view is meant to sit in a JScrollPane.
 */
public class EditorView extends JPanel implements MouseListener, KeyListener {
	/** Size and colours of a control whose element has no size yet. */
	public static int defaultWidth = 100;
	public static int defaultHeight = 24;
	public static Color defaultBorderColor = Color.lightGray;
	public static Color defaultBackground = null;

	public Zoom zoom = new Zoom();
	public DocBuilder builder;
	protected DocModel model;
	/** The controls of the body's elements, in the body's order. */
	public List controls = new ArrayList();
	public List selection = new ArrayList();
	private ConfirmOverlay overlay;

	public EditorView(DocBuilder builder, DocModel model) {
		super(null);
		this.builder = builder;
		this.model = model;
		setBackground(Color.white);
		setFocusable(true);
		addMouseListener(this);
		addKeyListener(this);
		reload();
	}

	public DocModel getModel() {
		return model;
	}

	/** Builds the controls again from the model's body. */
	public void reload() {
		removeAll();
		controls.clear();
		selection.clear();
		overlay = null;
		if (model.body != null)
			for (int i = 0; i < model.body.children.size(); i++) {
				DocControl c = DocControl.create(builder, model.body.children.get(i));
				if (c != null)
					addControl(c);
			}
		revalidate();
		repaint();
	}

	/** Shows a control over the ones before it (its element must be in the model already). */
	public void addControl(DocControl c) {
		c.zoom = zoom;
		c.updateBounds();
		controls.add(c);
		add(c, overlay != null ? 1 : 0);
		revalidate();
		repaint();
	}

	public List getSelection() {
		return selection;
	}

	public void select(DocControl c, boolean add) {
		if (!add || c == null)
			clearSelection();
		if (c != null && !selection.contains(c)) {
			c.selected = true;
			selection.add(c);
		}
		repaint();
	}

	/** Selects the control of an element, a nested one too, and scrolls it into view. */
	public void selectElement(BoxElement e) {
		List list = new ArrayList(controls);
		for (int i = 0; i < list.size(); i++) {
			DocControl c = (DocControl) list.get(i);
			if (c.element == e) {
				select(c, false);
				c.scrollRectToVisible(new Rectangle(c.getSize()));
				return;
			}
			list.addAll(c.childControls);
		}
	}

	public void clearSelection() {
		for (int i = 0; i < selection.size(); i++)
			((DocControl) selection.get(i)).selected = false;
		selection.clear();
		repaint();
	}

	void markSelection() {
		for (int i = 0; i < selection.size(); i++)
			((DocControl) selection.get(i)).mark();
	}

	void dragSelection(int dx, int dy) {
		for (int i = 0; i < selection.size(); i++)
			((DocControl) selection.get(i)).dragBy(dx, dy);
	}

	void storeSelection() {
		for (int i = 0; i < selection.size(); i++)
			((DocControl) selection.get(i)).storeBounds();
		changed();
	}

	private void changed() {
		model.modified = true;
		if (builder != null) {
			builder.modified = true;
			builder.updateTitles();
		}
	}

	/** Removes the selected controls and their elements. */
	public void deleteSelection() {
		for (int i = 0; i < selection.size(); i++) {
			DocControl c = (DocControl) selection.get(i);
			if (c.getParent() instanceof DocControl) {
				DocControl p = (DocControl) c.getParent();
				p.element.children.remove(c.element);
				p.childControls.remove(c);
				p.remove(c);
			}
			else {
				model.body.children.remove(c.element);
				controls.remove(c);
				remove(c);
			}
		}
		selection.clear();
		changed();
		model.update();
		repaint();
	}

	/** Copies of the selected page-level controls, 10 units lower right, added to the body. */
	public void duplicateSelection() {
		List copies = new ArrayList();
		for (int i = 0; i < selection.size(); i++) {
			DocControl c = (DocControl) selection.get(i);
			DocControl d = controls.contains(c) ? c.copy() : null;
			if (d != null) {
				d.element.left += 10;
				d.element.top += 10;
				model.body.children.add(d.element);
				addControl(d);
				d.storeBounds();
				copies.add(d);
			}
		}
		clearSelection();
		for (int i = 0; i < copies.size(); i++)
			select((DocControl) copies.get(i), true);
		changed();
		model.update();
	}

	/**
	 * Edits a control's content in a ConfirmOverlay. An image control first takes its source from
	 * the builder's panel and opens the overlay only where that leaves the source unchanged.
	 */
	public void edit(DocControl c) {
		if (overlay != null)
			removeOverlay(overlay);
		if (!c.editable || !(getParent() instanceof JViewport))
			return;
		if (c.autoSize && c.builder != null) {
			Object old = c.getContent();
			c.updateSource();
			if (!old.equals(c.getContent()))
				return;
		}
		overlay = new ConfirmOverlay(this);
		add(overlay, 0);
		overlay.showFor(c);
		overlay.repaint();
		overlay.editor.requestFocusInWindow();
	}

	public void removeOverlay(ConfirmOverlay o) {
		remove(o);
		if (o == overlay)
			overlay = null;
		repaint();
		requestFocusInWindow();
	}

	public Dimension getPreferredSize() {
		int w = model.pageWidth, h = model.pageHeight;
		for (int i = 0; i < controls.size(); i++) {
			BoxElement e = ((DocControl) controls.get(i)).element;
			w = Math.max(w, e.left + e.width);
			h = Math.max(h, e.top + e.height);
		}
		return new Dimension(zoom.scale(w), zoom.scale(h));
	}

	public void mousePressed(MouseEvent e) {
		clearSelection();
		requestFocusInWindow();
	}

	public void keyPressed(KeyEvent e) {
		int k = e.getKeyCode(), step = Math.max(1, zoom.scale(1));
		if (selection.size() == 0)
			return;
		if (k == KeyEvent.VK_DELETE)
			deleteSelection();
		else if (k == KeyEvent.VK_D && e.isControlDown())
			duplicateSelection();
		else if (k == KeyEvent.VK_LEFT || k == KeyEvent.VK_RIGHT || k == KeyEvent.VK_UP || k == KeyEvent.VK_DOWN) {
			markSelection();
			dragSelection(k == KeyEvent.VK_LEFT ? -step : k == KeyEvent.VK_RIGHT ? step : 0,
					k == KeyEvent.VK_UP ? -step : k == KeyEvent.VK_DOWN ? step : 0);
			storeSelection();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
