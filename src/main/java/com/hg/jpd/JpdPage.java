package com.hg.jpd;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a jpd: an image of the page size (1 pixel a point) with its fields and links.
 * A new page is transparent while it is drawn, so a backdrop can still go behind the content;
 * getImage() puts it on white.
 */
public class JpdPage {
	public int width;
	public int height;
	public List items = new ArrayList(); //Item
	private BufferedImage image;
	private boolean flat;
	private Graphics2D graphics;

	public JpdPage(int width, int height) {
		this.width = Math.max(width, 1);
		this.height = Math.max(height, 1);
		image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
	}

	/** A page read back from a file. */
	JpdPage(BufferedImage image) {
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
		flat = true;
	}

	/** Graphics to draw the page content; kept until dispose(). */
	public Graphics2D getGraphics() {
		if(graphics == null) {
			graphics = prepare(image.createGraphics());
		}
		return graphics;
	}

	/** Graphics that draws behind what is on the page already. */
	public Graphics2D getBackGraphics() {
		Graphics2D g = prepare(image.createGraphics());
		if(!flat) g.setComposite(AlphaComposite.DstOver);
		return g;
	}

	static Graphics2D prepare(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		return g;
	}

	/** The drawn page on a white background. */
	public BufferedImage getImage() {
		if(!flat) {
			dispose();
			BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = rgb;
			flat = true;
		}
		return image;
	}

	public void addField(String name, String value) {
		items.add(new Item(Item.FIELD, name, value));
	}

	public void addLink(String url, String area) {
		items.add(new Item(Item.LINK, url, area));
	}

	/** Items of one type (Item.FIELD or Item.LINK). */
	public List getItems(String type) {
		List list = new ArrayList();
		for(int i = 0; i < items.size(); i++) {
			if(((Item)items.get(i)).type.equals(type)) list.add(items.get(i));
		}
		return list;
	}

	/** Ends drawing on this page. */
	public void dispose() {
		if(graphics != null) {
			graphics.dispose();
			graphics = null;
		}
	}
}
