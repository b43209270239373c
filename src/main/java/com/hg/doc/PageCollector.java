package com.hg.doc;

import com.hg.jpd.JpdPage;
import com.hg.swing.PageEntry;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page layout: a plain stand-in for the product's layout engine, not that engine.
 * The elements of model.body (and of its lists) are placed at their left/top on pages of the paper size (the page
 * height continues into the next page: top 900 on a 842 high page is 58 on page 2). Text that needs
 * more room than its box grows the box and moves what lies below it down; an element that would
 * pass the bottom margin goes to the top margin of the next page, with what lies below it; text
 * taller than a page runs on over the next pages. Child elements are placed relative to their parent.
 * The margin is the top of the highest element (at most an eighth of the page).
 */
public class PageCollector {
	public DocModel model;
	public int pageWidth;
	public int pageHeight;
	public int margin;
	/** PageEntry(element name, text) of the page filled last */
	public List fields = new ArrayList();
	/** PageEntry(href, "x,y,w,h") of the page filled last */
	public List links = new ArrayList();
	/** DocShape of the page filled last */
	public List shapes = new ArrayList();
	private List all = new ArrayList();
	private List shifts = new ArrayList(); //int[]{from top, down by}
	private int pageCount = 1;

	public PageCollector(DocModel model) {
		this.model = model;
		PageLayout layout = model.getLayout();
		pageWidth = layout.width > 0 ? layout.width : 595;
		pageHeight = layout.height > 0 ? layout.height : 842;
		List list = new ArrayList();
		if(model.body != null) boxes(model.body, list);
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				return ((BoxElement)a).top - ((BoxElement)b).top;
			}
		});
		margin = list.size() > 0 ? Math.max(0, Math.min(((BoxElement)list.get(0)).top, pageHeight / 8)) : 0;
		for(int i = 0; i < list.size(); i++) {
			place((BoxElement)list.get(i));
		}
	}

	private void place(BoxElement e) {
		int y = e.top;
		for(int i = 0; i < shifts.size(); i++) {
			int[] s = (int[])shifts.get(i);
			if(s[0] <= e.top) y += s[1];
		}
		DocShape first = new DocShape(e, 0, e.left, 0, e.width, Math.max(e.height, 0));
		int lineHeight = measure(first, model);
		int h = first.height;
		int bottom = pageHeight - margin;
		int page = y / pageHeight, inPage = y - page * pageHeight;
		int inset = PageDrawer.insetOf(e);
		boolean lineRoom = first.lines != null && bottom - inPage - 2 * inset >= lineHeight;
		if(inPage + h > bottom && inPage > margin && (h <= bottom - margin || first.lines != null && !lineRoom)) {
			int down = pageHeight - inPage + margin; //to the top of the next page
			shifts.add(new int[]{e.top, down});
			y += down;
			page++;
			inPage = margin;
		}
		first.page = page;
		first.y = inPage;
		all.add(first);
		addChildren(e, page, e.left, inPage);
		int end = y + h;
		if(first.lines != null && inPage + h > bottom && first.lines.size() > 1) {
			//lines that do not fit run on over the next pages
			int count = Math.max(1, (bottom - inPage - 2 * inset) / lineHeight);
			first.lineCount = Math.min(count, first.lines.size());
			first.height = bottom - inPage;
			DocShape last = first;
			for(int line = first.lineCount; line < first.lines.size(); line += last.lineCount) {
				page++;
				last = new DocShape(e, page, e.left, margin, e.width, 0);
				last.text = first.text;
				last.lines = first.lines;
				last.firstLine = line;
				last.lineCount = Math.min(count(bottom - margin, inset, lineHeight), first.lines.size() - line);
				last.height = last.lineCount * lineHeight + 2 * inset;
				all.add(last);
			}
			if(last != first) end = page * pageHeight + margin + last.height;
		}
		pageCount = Math.max(pageCount, page + 1);
		if(end > y + e.height) {
			shifts.add(new int[]{e.top + Math.max(e.height, 1), end - y - e.height});
		}
	}

	private static int count(int space, int inset, int lineHeight) {
		return Math.max(1, (space - 2 * inset) / lineHeight);
	}

	/** The BoxElements among the children, with those of a list (a ListGroup has no box of its own). */
	private static void boxes(DocItem parent, List list) {
		for(int i = 0; i < parent.children.size(); i++) {
			Object c = parent.children.get(i);
			if(c instanceof BoxElement) list.add(c);
			else if(c instanceof ListGroup) boxes((DocItem)c, list);
		}
	}

	private void addChildren(BoxElement parent, int page, int x, int y) {
		List kids = new ArrayList();
		boxes(parent, kids);
		for(int i = 0; i < kids.size(); i++) {
			BoxElement c = (BoxElement)kids.get(i);
			DocShape shape = new DocShape(c, page, x + c.left, y + c.top, c.width, Math.max(c.height, 0));
			measure(shape, model);
			all.add(shape);
			addChildren(c, page, shape.x, shape.y);
		}
	}

	/**
	 * Sets the text and wrapped lines of a shape, growing its height to hold them; returns the line
	 * height (0 without text).
	 */
	static int measure(DocShape shape, DocModel model) {
		String text = shape.element.getText();
		if(text == null || text.length() == 0) return 0;
		if(text.indexOf("${") >= 0 || text.indexOf("{%") >= 0) {
			try {
				text = ExprEvaluator.eval(text, model);
			} catch(Exception e) {
				//shown as written
			}
			if(text == null || text.length() == 0) return 0;
		}
		int inset = PageDrawer.insetOf(shape.element);
		FontMetrics fm = PageDrawer.metrics(PageDrawer.fontOf(shape.element));
		shape.text = text;
		shape.lines = PageDrawer.wrap(text, fm, shape.width - 2 * inset);
		shape.firstLine = 0;
		shape.lineCount = shape.lines.size();
		shape.height = Math.max(shape.height, shape.lineCount * fm.getHeight() + 2 * inset);
		return fm.getHeight();
	}

	public int getPageCount() {
		return pageCount;
	}

	/** The shapes of one page, in drawing order. */
	public List getShapes(int index) {
		List list = new ArrayList();
		for(int i = 0; i < all.size(); i++) {
			if(((DocShape)all.get(i)).page == index) list.add(all.get(i));
		}
		return list;
	}

	/** Fills fields, links and shapes with those of the page (index from 0); the page is not drawn. */
	public void fillPage(JpdPage page, int index) {
		fields.clear();
		links.clear();
		shapes = getShapes(index);
		for(int i = 0; i < shapes.size(); i++) {
			DocShape shape = (DocShape)shapes.get(i);
			if(shape.text != null && shape.firstLine == 0) {
				fields.add(new PageEntry(shape.element.elementName, shape.text));
			}
			Object href = shape.element.getAttribute("href");
			if(href != null && href.toString().length() > 0) {
				links.add(new PageEntry(href.toString(), shape.x + "," + shape.y + "," + shape.width + "," + shape.height));
			}
		}
	}
}
