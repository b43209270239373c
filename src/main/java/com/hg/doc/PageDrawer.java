package com.hg.doc;

import com.hg.jpd.Jpd;
import com.hg.jpd.JpdPage;
import com.hg.swing.PageEntry;
import com.hg.xdoc.ExtEle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Page drawing: a plain stand-in for the product's renderer, not that renderer.
 * Draws a laid-out element (DocShape) from its attributes: "fillColor" (with "fillColor2" a gradient
 * through GradientPaints, style "gradient" 0-4, default 1, and "gradientVariant" 0-3), the image "src",
 * the outline "shape" (rect|ellipse|roundrect|line) in "color" with "strokeWidth" and "strokeStyle"
 * (dash|dot), and the text in "fontName"/"fontSize"/"fontStyle"/"color", "align"ed left|center|right.
 * An element naming an ExtEle plug-in is drawn by the plug-in's getShape and paint.
 */
public class PageDrawer {
	private static Graphics2D scratch;

	public static void draw(JpdPage page, DocShape shape) {
		draw(page.getGraphics(), shape);
		if(shape.element instanceof DocElement) {
			//links a plug-in added through addHref become links of the page
			ArrayList hrefs = ((DocElement)shape.element).hrefs;
			for(int i = 0; i < hrefs.size(); i++) {
				Rectangle r = ((Rectangle2D)((Object[])hrefs.get(i))[0]).getBounds();
				page.addLink((String)((Object[])hrefs.get(i))[1], r.x + "," + r.y + "," + r.width + "," + r.height);
			}
		}
	}

	public static void draw(Graphics2D g, DocShape shape) {
		BoxElement e = shape.element;
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			g2.translate(shape.x, shape.y);
			int w = shape.width, h = shape.height;
			Color color = colorOf(e, "color");
			Color fill = colorOf(e, "fillColor");
			String type = attr(e, "shape").toLowerCase();
			double strokeWidth = number(attr(e, "strokeWidth"), type.length() > 0 ? 1 : 0);
			ExtEle ext = e instanceof DocElement ? ((DocElement)e).getDefinition() : null;
			if(ext != null) ((DocElement)e).hrefs.clear();
			if(ext != null && ext.getClass() == ExtEle.class) ext = null; //no plug-in named
			Shape outline;
			if(type.equals("line")) {
				outline = new Line2D.Double(0, 0, w, h);
				fill = null;
			} else if(type.equals("ellipse") || type.equals("oval")) {
				outline = new Ellipse2D.Double(0, 0, w, h);
			} else if(type.equals("roundrect")) {
				double arc = Math.min(w, h) / 4.0;
				outline = new RoundRectangle2D.Double(0, 0, w, h, arc, arc);
			} else {
				outline = new Rectangle2D.Double(0, 0, w, h);
			}
			if(ext != null) {
				//the plug-in draws in the element's own space
				ext.setEle((DocElement)e);
				if(ext.getShape() != null) outline = ext.getShape();
			}
			if(fill != null && outline != null) {
				Color fill2 = colorOf(e, "fillColor2");
				Rectangle bounds = outline.getBounds();
				if(fill2 != null && bounds.width > 0 && bounds.height > 0) {
					g2.setPaint(GradientPaints.createGradientPaint(bounds, (int)number(attr(e, "gradient"), 1),
							(int)number(attr(e, "gradientVariant"), 0), fill, fill2));
				} else {
					g2.setPaint(fill);
				}
				g2.fill(outline);
			}
			String src = attr(e, "src");
			if(src.length() > 0 && ext == null) {
				BufferedImage image = loadImage(src, e.context);
				if(image != null) {
					g2.drawImage(image, 0, 0, w > 0 ? w : image.getWidth(), h > 0 ? h : image.getHeight(), null);
				}
			}
			if(outline != null && (strokeWidth > 0 || ext != null)) {
				g2.setColor(color != null ? color : Color.black);
				if(ext != null) ext.setStroke(g2);
				else g2.setStroke(stroke((float)strokeWidth, attr(e, "strokeStyle")));
				g2.draw(outline);
			}
			if(shape.lines != null) {
				drawText(g2, shape, color);
			}
			if(ext != null) {
				g2.setColor(color != null ? color : Color.black);
				ext.paint(g2);
			}
		} finally {
			g2.dispose();
		}
	}

	private static void drawText(Graphics2D g2, DocShape shape, Color color) {
		BoxElement e = shape.element;
		int inset = insetOf(e);
		g2.setFont(fontOf(e));
		g2.setColor(color != null ? color : Color.black);
		FontMetrics fm = g2.getFontMetrics();
		String align = attr(e, "align");
		int end = Math.min(shape.firstLine + shape.lineCount, shape.lines.size());
		for(int i = shape.firstLine; i < end; i++) {
			String line = (String)shape.lines.get(i);
			int x = inset;
			if(align.equals("center")) x = (shape.width - fm.stringWidth(line)) / 2;
			else if(align.equals("right")) x = shape.width - inset - fm.stringWidth(line);
			g2.drawString(line, x, inset + fm.getAscent() + (i - shape.firstLine) * fm.getHeight());
		}
	}

	private static BasicStroke stroke(float width, String style) {
		if(style.equals("dash")) {
			return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{width * 4, width * 2}, 0);
		} else if(style.equals("dot")) {
			return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{width, width * 2}, 0);
		}
		return new BasicStroke(width);
	}

	/**
	 * Draws the backdrop (a Color, an Image, "#rrggbb" or an image path/URL, relative to the
	 * model's file) behind every page.
	 */
	public static void drawBackdrop(Jpd jpd, Object backdrop, DocModel model) {
		if(backdrop instanceof String) {
			String s = ((String)backdrop).trim();
			if(s.length() == 0) return;
			backdrop = s.startsWith("#") ? parseColor(s) : loadImage(s, model);
		}
		if(!(backdrop instanceof Color) && !(backdrop instanceof Image)) return;
		for(int i = 0; i < jpd.getPageCount(); i++) {
			JpdPage page = jpd.getPage(i);
			Graphics2D g = page.getBackGraphics();
			if(backdrop instanceof Color) {
				g.setColor((Color)backdrop);
				g.fillRect(0, 0, page.width, page.height);
			} else {
				g.drawImage((Image)backdrop, 0, 0, page.width, page.height, null);
			}
			g.dispose();
		}
	}

	/**
	 * Lays out and draws a document into a Jpd with its info, the source XML (when given) and for each
	 * page its fields and links.
	 */
	public static Jpd toJpd(DocModel model, String source) throws IOException {
		PageCollector collector = new PageCollector(model);
		model.collector = collector;
		Jpd jpd = new Jpd(collector.pageWidth, collector.pageHeight);
		jpd.setTitle(model.getString("title", "XDOC"));
		DocInfo info = model.getInfo();
		if(info != null) {
			jpd.setAuthor(info.getAuthor());
			jpd.setOrganization(info.getOrganization());
			jpd.setDescription(info.getDescription());
		}
		jpd.setThumb(image(model.getThumb(), model));
		jpd.setPrintBack(image(model.getPrintBack(), model));
		if(source != null) {
			OutputStream out = jpd.addSource();
			out.write(source.getBytes("UTF-8"));
			out.close();
		}
		for(int i = 0; i < collector.getPageCount(); i++) {
			JpdPage page = (JpdPage)jpd.addPage();
			collector.fillPage(page, i);
			for(int f = 0; f < collector.fields.size(); f++) {
				PageEntry entry = (PageEntry)collector.fields.get(f);
				page.addField(entry.name, entry.value);
			}
			for(int f = 0; f < collector.links.size(); f++) {
				PageEntry entry = (PageEntry)collector.links.get(f);
				page.addLink(entry.name, entry.value);
			}
			for(int f = 0; f < collector.shapes.size(); f++) {
				draw(page, (DocShape)collector.shapes.get(f));
			}
			page.dispose();
		}
		drawBackdrop(jpd, model.backdrop, model);
		jpd.close();
		return jpd;
	}

	/** The drawn pages of a document, one BufferedImage (white background) a page. */
	public static List render(DocModel model) {
		List images = new ArrayList();
		try {
			Jpd jpd = toJpd(model, null);
			for(int i = 0; i < jpd.getPageCount(); i++) {
				images.add(jpd.getPage(i).getImage());
			}
		} catch(IOException e) {
			//no source is written, so there is no stream to fail
		}
		return images;
	}

	static String attr(BoxElement e, String name) {
		Object v = e.getAttribute(name);
		return v != null ? v.toString().trim() : "";
	}

	static double number(String s, double def) {
		int end = 0;
		while(end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.' || end == 0 && s.charAt(0) == '-')) end++;
		try {
			return end > 0 ? Double.parseDouble(s.substring(0, end)) : def;
		} catch(NumberFormatException e) {
			return def;
		}
	}

	/** A color of the element: DocElement's field where set, else the attribute. */
	static Color colorOf(BoxElement e, String name) {
		if(e instanceof DocElement) {
			DocElement d = (DocElement)e;
			Color c = name.equals("color") ? d.color : name.equals("fillColor") ? d.fillColor : d.fillColor2;
			if(c != null) return c;
		}
		return parseColor(attr(e, name));
	}

	/** "#rrggbb", "#aarrggbb" or a java.awt.Color name; null for none. */
	public static Color parseColor(String s) {
		try {
			if(s.startsWith("#")) {
				long v = Long.parseLong(s.substring(1), 16);
				return s.length() > 7 ? new Color((int)v, true) : new Color((int)v);
			} else if(s.length() > 0 && !s.equals("none") && !s.equals("transparent")) {
				return (Color)Color.class.getField(s).get(null);
			}
		} catch(Exception e) {
			//not a color
		}
		return null;
	}

	static Font fontOf(BoxElement e) {
		String name = attr(e, "fontName");
		String style = attr(e, "fontStyle").toLowerCase();
		int fontStyle = (style.indexOf("bold") >= 0 ? Font.BOLD : 0) | (style.indexOf("italic") >= 0 ? Font.ITALIC : 0);
		return new Font(name.length() > 0 ? name : "Dialog", fontStyle, 12).deriveFont((float)number(attr(e, "fontSize"), 12));
	}

	static int insetOf(BoxElement e) {
		return (int)number(attr(e, "inset"), 2);
	}

	static synchronized FontMetrics metrics(Font font) {
		if(scratch == null) {
			scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			scratch.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			scratch.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		return scratch.getFontMetrics(font);
	}

	/** Breaks text into lines no wider than width (at a space where there is one); "\n" starts a line. */
	static List wrap(String text, FontMetrics fm, int width) {
		List lines = new ArrayList();
		String[] paragraphs = text.replace("\r\n", "\n").split("\n", -1);
		for(int p = 0; p < paragraphs.length; p++) {
			String s = paragraphs[p];
			int start = 0;
			do {
				int w = 0, space = -1, i = start;
				for(; i < s.length(); i++) {
					char c = s.charAt(i);
					w += fm.charWidth(c);
					if(w > width && width > 0 && i > start) break;
					if(c == ' ') space = i;
				}
				int cut = i >= s.length() ? i : space > start ? space + 1 : i;
				lines.add(s.substring(start, cut));
				start = cut;
			} while(start < s.length());
		}
		return lines;
	}

	/** An image path or URL loaded relative to the model's file; anything else as it is. */
	public static Object image(Object src, DocModel model) {
		return src instanceof String ? loadImage((String)src, model) : src;
	}

	/** An image from a data: URI, a URL or a file (relative to the document's file or URL); null where unreadable. */
	public static BufferedImage loadImage(String src, DocModel model) {
		try {
			if(src.startsWith("data:")) {
				return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(src.substring(src.indexOf(',') + 1))));
			} else if(src.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*")) {
				return ImageIO.read(new URL(src));
			}
			File file = new File(src);
			if(!file.isAbsolute() && model != null && model.filePath != null) {
				if(model.filePath.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*")) {
					return ImageIO.read(new URL(new URL(model.filePath), src));
				}
				file = new File(new File(model.filePath).getAbsoluteFile().getParentFile(), src);
			}
			return ImageIO.read(file);
		} catch(Exception e) {
			return null;
		}
	}
}
