package com.hg.doc;

import com.hg.data.RowSet;
import com.hg.sql.SqlSession;
import com.hg.util.HgException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A control of the editor page: shows one BoxElement, and moves and resizes it with the mouse.
 * Bounds are the element's box in document units times the zoom.
 */
public class DocControl extends JComponent implements MouseListener, MouseMotionListener {
	/** Handle positions as fractions of the width and height, clockwise from the top left. */
	private static final double[] FX = {0, .5, 1, 1, 1, .5, 0, 0};
	private static final double[] FY = {0, 0, 0, .5, 1, 1, 1, .5};
	private static final int[] CURSORS = {Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR,
			Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
			Cursor.W_RESIZE_CURSOR};

	public DocBuilder builder;
	public BoxElement element;
	public Zoom zoom = new Zoom();
	/** The element's data object (the ItemData of an ItemOverlay). */
	public Object data;
	/** False for a floating control that is no part of the page (the confirm overlay). */
	public boolean editable = true;
	public boolean autoSize;
	public boolean repaintPending;
	public boolean selected;
	public List childControls = new ArrayList();
	public List attachments = new ArrayList();
	public List boards = new ArrayList();
	protected Color borderColor = EditorView.defaultBorderColor;
	/** The text editor of a floating control, else null. */
	protected JTextArea editor;
	private JScrollPane editorPane;
	/** -1 moves, 0..7 is the handle being dragged. */
	private int mode = -1;
	private Point pressAt;
	private Rectangle pressBounds;
	private boolean dragged;
	private String imageSrc;
	private Image image;

	public DocControl(DocBuilder builder, BoxElement element) {
		this.builder = builder;
		this.element = element;
		setName(element.elementName);
		setLayout(null);
		addMouseListener(this);
		addMouseMotionListener(this);
		for (int i = 0; i < element.children.size(); i++) {
			DocItem c = (DocItem) element.children.get(i);
			if (c instanceof BoxElement) {
				DocControl d = create(builder, c);
				childControls.add(d);
				add(d, 0);
			}
			else {
				attachments.add(c);
				if (c.children.size() > 0) {
					ControlBoard b = new ControlBoard(c.elementName);
					for (int k = 0; k < c.children.size(); k++)
						if (c.children.get(k) instanceof BoxElement)
							b.items.add(create(builder, c.children.get(k)));
					boards.add(b);
				}
			}
		}
		updateBounds();
	}

	public DocControl(DocBuilder builder, ControlRef ref) {
		this(builder, refElement(builder, ref));
		setName(ref.name);
	}

	/** A new text element, placed in the model's body by DocToolBar.addControl. */
	public DocControl(DocBuilder builder, DocModel model) {
		this(builder, new TextElement(model));
	}

	/** A floating control with a text editor, on an element that stays out of the model's body. */
	public DocControl(Zoom zoom, DocModel model) {
		this((DocBuilder) null, new TextElement(model));
		this.zoom = zoom;
		editor = new JTextArea();
		editor.setLineWrap(true);
		editorPane = new JScrollPane(editor);
		add(editorPane);
		applyDefaults();
	}

	private static BoxElement refElement(DocBuilder builder, ControlRef ref) {
		if (ref.element != null)
			return ref.element;
		DocModel m = builder != null ? builder.getCurrentDoc() : null;
		DocItem found = m != null && m.body != null ? m.body.findByName(ref.name) : null;
		if (found instanceof BoxElement)
			return (BoxElement) found;
		return new StringElement(m != null ? m : new DocModel());
	}

	/**
	 * The control for an element, by the element's class (and size mode); a ControlRef gives a
	 * plain control. Null for anything else.
	 */
	public static DocControl create(DocBuilder b, Object o) {
		if (o instanceof ControlRef)
			return new DocControl(b, (ControlRef) o);
		if (!(o instanceof BoxElement))
			return null;
		BoxElement e = (BoxElement) o;
		if (e instanceof ItemData)
			return new ItemOverlay(b, e);
		if ("autoheight".equals(e.sizeMode))
			return new AutoHeightControl(b, e);
		if (e instanceof TextRunElement)
			return new ConditionControl(b, e);
		if (e instanceof DataElement || e instanceof BoundDataElement || e instanceof PlainElement)
			return new DataControl(b, e);
		if (e instanceof FrameElement || e instanceof ContentElement)
			return new RepeaterControl(b, e);
		if (e instanceof TextElement)
			return new TextControl(b, e);
		// a StringElement is a picture; one with text only is an import's text in a run's result
		if (e instanceof StringElement && (e.getAttribute("src") != null || e.getText().length() == 0))
			return new AutoSizeControl(b, (StringElement) e);
		if (e instanceof RectElement || e instanceof ItemElement)
			return new StaticControl(b, e);
		return new DocControl(b, e);
	}

	/** Size and colours from the EditorView defaults. */
	public void applyDefaults() {
		storeBox(element.left, element.top, EditorView.defaultWidth, EditorView.defaultHeight);
		borderColor = EditorView.defaultBorderColor;
		setBackground(EditorView.defaultBackground);
		updateBounds();
	}

	/**
	 * Bounds from the element's box at the current zoom, for this control and its children. A box
	 * without a size is shown at the default size.
	 */
	public void updateBounds() {
		setBounds(zoom.scale(element.left), zoom.scale(element.top),
				zoom.scale(element.width > 0 ? element.width : EditorView.defaultWidth),
				zoom.scale(element.height > 0 ? element.height : EditorView.defaultHeight));
		for (int i = 0; i < childControls.size(); i++) {
			DocControl c = (DocControl) childControls.get(i);
			c.zoom = zoom;
			c.updateBounds();
		}
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (editorPane != null) {
			editorPane.setBounds(4, 4, w - 8, h - 48);
			editorPane.revalidate();
		}
	}

	/** The element's box from the bounds. */
	public void storeBounds() {
		Rectangle r = getBounds();
		storeBox(zoom.unscale(r.x), zoom.unscale(r.y), zoom.unscale(r.width), zoom.unscale(r.height));
	}

	private void storeBox(int l, int t, int w, int h) {
		element.left = l;
		element.top = t;
		element.width = w;
		element.height = h;
		HashMap m = new HashMap();
		m.put("left", String.valueOf(l));
		m.put("top", String.valueOf(t));
		m.put("width", String.valueOf(w));
		m.put("height", String.valueOf(h));
		element.putAttributes(m);
	}

	public Object getBoxElement() {
		return element;
	}

	/** Name of the attribute that holds what the user edits. */
	protected String contentName() {
		return autoSize ? "src" : "text";
	}

	public Object getContent() {
		if (editor != null)
			return editor.getText();
		Object v = element.getAttribute(contentName());
		if (v == null && contentName().equals("text"))
			v = element.getText();
		return v == null ? "" : v;
	}

	public void setContent(Object c) {
		if (editor != null)
			editor.setText(c == null ? "" : c.toString());
		else
			setAttribute(contentName(), c == null ? "" : c.toString());
	}

	public void setValue(String value) {
		setContent(value);
	}

	public void setAttribute(String name, String value) {
		element.setAttribute(name, value);
		if (name.equals("text") && element instanceof StringElement)
			((StringElement) element).text = value;
		changed();
		repaint();
	}

	/** Marks the document and the editor as modified. */
	protected void changed() {
		if (element.context != null)
			element.context.modified = true;
		if (builder != null) {
			builder.modified = true;
			builder.updateTitles();
		}
	}

	/** The element: its model's data, its attributes the data source. */
	public Object getDataSource() {
		return element;
	}

	public DataDocument getDataDocument() {
		return new DataDocument(element.context);
	}

	/**
	 * Rows of a data expression: "${path}" gives the nodes it selects in the session's data (one
	 * "$XPATH" row each), other text is a query on the session's data source.
	 */
	protected RowSet queryRows(SqlSession session, String exp) throws HgException {
		if (exp == null || exp.trim().length() == 0)
			return null;
		if (exp.startsWith("${") && exp.endsWith("}"))
			return RowSet.fromNodes(ExprEvaluator.selectNodes(session, exp));
		return session.query(element.getAttributes(), exp, null);
	}

	protected DocControl copy() {
		try {
			BoxElement e = (BoxElement) DocItem.copyTree(element.context, element);
			e.assignName();
			e.setAttribute("name", e.elementName);
			DocControl c = create(builder, e);
			c.zoom = zoom;
			return c;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/** Tag shown in place of empty content, or null. */
	protected String tagName() {
		return getContent().toString().length() == 0 ? element.getClass().getSimpleName() : null;
	}

	/** Hook: takes the element's source from outside the control (the image control reads the builder's panel). */
	protected void updateSource() {
	}

	EditorView getView() {
		return (EditorView) SwingUtilities.getAncestorOfClass(EditorView.class, this);
	}

	private Color color(String name) {
		Object v = element.getAttribute(name);
		try {
			return v == null ? null : Color.decode(v.toString());
		}
		catch (Exception e) {
			return null;
		}
	}

	private Image image() {
		Object src = element.getAttribute("src");
		if (src == null || src.toString().length() == 0)
			return null;
		if (!src.equals(imageSrc)) {
			imageSrc = src.toString();
			image = PageDrawer.loadImage(imageSrc, element.context);
			if (element instanceof StringElement)
				((StringElement) element).image = image;
		}
		return image;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth() - 1, h = getHeight() - 1;
		Color fill = color("fillColor");
		if (fill == null && isBackgroundSet())
			fill = getBackground();
		if (fill != null) {
			g2.setColor(fill);
			g2.fillRect(0, 0, w + 1, h + 1);
		}
		Color c = color("color");
		g2.setColor(c != null ? c : Color.black);
		Object shape = element.getAttribute("shape");
		double sw = 0;
		try {
			sw = Double.parseDouble(String.valueOf(element.getAttribute("strokeWidth")));
		}
		catch (Exception e) {
		}
		if (shape != null || sw > 0) {
			g2.setStroke(new BasicStroke((float) Math.max(1, sw * zoom.factor)));
			if ("ellipse".equals(shape))
				g2.drawOval(0, 0, w, h);
			else if ("line".equals(shape))
				g2.drawLine(0, 0, w, h);
			else if ("roundrect".equals(shape))
				g2.drawRoundRect(0, 0, w, h, zoom.scale(10), zoom.scale(10));
			else
				g2.drawRect(0, 0, w, h);
		}
		else if (borderColor != null) {
			g2.setColor(borderColor);
			g2.drawRect(0, 0, w, h);
		}
		Image img = image();
		if (editor == null && img != null) {
			int iw = w, ih = h;
			if (autoSize && img.getWidth(null) > 0 && img.getHeight(null) > 0) {
				// keep the image's proportions inside the box
				double f = Math.min((double) w / img.getWidth(null), (double) h / img.getHeight(null));
				iw = (int) (img.getWidth(null) * f);
				ih = (int) (img.getHeight(null) * f);
			}
			g2.drawImage(img, 0, 0, iw, ih, null);
		}
		else if (editor == null) {
			Object size = element.getAttribute("fontSize");
			Object font = element.getAttribute("fontName");
			double fs = 12;
			try {
				fs = Double.parseDouble(String.valueOf(size));
			}
			catch (Exception e) {
			}
			g2.setFont(new Font(font != null ? font.toString() : Font.DIALOG, Font.PLAIN, Math.max(1, zoom.scale(fs))));
			g2.setColor(c != null ? c : Color.black);
			String text = getContent().toString();
			String tag = tagName();
			if (text.length() == 0 && tag != null) {
				g2.setColor(Color.gray);
				text = "<" + tag + ">";
			}
			Object align = element.getAttribute("align");
			TextPainter.drawText(g2, new Rectangle(2, 1, w - 3, h - 1), text, align != null ? align.toString() : "left");
		}
		if (selected && editable)
			paintHandles(g2);
		g2.dispose();
	}

	/** The eight resize handles, for a selected or a floating control. */
	public void paintHandles(Graphics2D g) {
		if (!selected && editable)
			return;
		Color old = g.getColor();
		g.setColor(new Color(0, 90, 210));
		for (int i = 0; i < 8; i++)
			g.fill(handle(i));
		g.setColor(old);
	}

	private Rectangle handle(int i) {
		int s = 6;
		return new Rectangle((int) (FX[i] * (getWidth() - s)), (int) (FY[i] * (getHeight() - s)), s, s);
	}

	private int handleAt(Point p) {
		if (selected || !editable)
			for (int i = 0; i < 8; i++)
				if (handle(i).contains(p))
					return i;
		return -1;
	}

	protected void handleMouseMove(MouseEvent e) {
		int h = handleAt(e.getPoint());
		setCursor(h >= 0 ? Cursor.getPredefinedCursor(CURSORS[h])
				: Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	protected void handleMousePress(int x, int y, MouseEvent e) {
		EditorView v = getView();
		if (editable && v != null) {
			v.select(this, e.isShiftDown() || e.isControlDown());
			v.requestFocusInWindow();
		}
		if (v != null && editable)
			v.markSelection();
		mark();
		mode = handleAt(new Point(x, y));
		pressAt = e.getLocationOnScreen();
		dragged = false;
		if (e.getClickCount() == 2 && editable && v != null)
			v.edit(this);
	}

	/** Takes the bounds as the start of a move. */
	void mark() {
		pressBounds = getBounds();
		mode = -1;
	}

	/** Moves (mode -1) or resizes by the drag from the press point. */
	void dragBy(int dx, int dy) {
		Rectangle r = new Rectangle(pressBounds);
		if (mode < 0)
			r.translate(dx, dy);
		else {
			if (FX[mode] == 0) {
				r.x += dx;
				r.width -= dx;
			}
			else if (FX[mode] == 1)
				r.width += dx;
			if (FY[mode] == 0) {
				r.y += dy;
				r.height -= dy;
			}
			else if (FY[mode] == 1)
				r.height += dy;
			r.width = Math.max(4, r.width);
			r.height = Math.max(4, r.height);
		}
		setBounds(r);
	}

	public void mousePressed(MouseEvent e) {
		handleMousePress(e.getX(), e.getY(), e);
	}

	public void mouseDragged(MouseEvent e) {
		if (pressAt == null || pressBounds == null)
			return;
		dragged = true;
		Point p = e.getLocationOnScreen();
		EditorView v = getView();
		if (mode < 0 && editable && v != null)
			v.dragSelection(p.x - pressAt.x, p.y - pressAt.y);
		else
			dragBy(p.x - pressAt.x, p.y - pressAt.y);
	}

	public void mouseReleased(MouseEvent e) {
		EditorView v = getView();
		if (dragged) {
			if (editable && v != null && mode < 0)
				v.storeSelection();
			else {
				storeBounds();
				if (editable)
					changed();
			}
		}
		pressAt = null;
		dragged = false;
	}

	public void mouseMoved(MouseEvent e) {
		handleMouseMove(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/** The data of the control's model, for expressions. */
	public static class DataDocument {
		public DocModel model;

		public DataDocument(DocModel model) {
			this.model = model;
		}

		public String evalString(String exp, String def) {
			String v = null;
			try {
				v = ExprEvaluator.eval("${" + exp + "}", model);
			}
			catch (Exception e) {
			}
			return v == null || v.length() == 0 ? def : v;
		}
	}
}
