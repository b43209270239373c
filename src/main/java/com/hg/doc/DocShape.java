package com.hg.doc;

import java.util.List;

/**
 * Part of the plain renderer stand-in (see PageCollector, PageDrawer). One piece of a laid-out page: an element at its place on a page, or, for text running over
 * several pages, the run of its lines that falls on this page.
 */
public class DocShape {
	public BoxElement element;
	public int page;
	/** place and size on the page, in points */
	public int x, y, width, height;
	/** the text shown (expressions evaluated), or null */
	public String text;
	/** the wrapped lines of text (all of them), or null */
	public List lines;
	/** the lines drawn here: lines[firstLine .. firstLine+lineCount) */
	public int firstLine, lineCount;

	public DocShape(BoxElement element, int page, int x, int y, int width, int height) {
		this.element = element;
		this.page = page;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return element + "@" + page + ":" + x + "," + y + "," + width + "," + height;
	}
}
