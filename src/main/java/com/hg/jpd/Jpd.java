package com.hg.jpd;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A page document: the pages as images, their fields and links, and the source XML they were drawn
 * from. As a .jpd file it is a zip of jpd.properties (size, info, items), source.xml, page1.png,
 * page2.png, ... and, where given, thumb.png and printback.png.
 */
public class Jpd {
	static final String INFO = "jpd.properties";
	static final String SOURCE = "source.xml";

	public int width;
	public int height;
	public List pages = new ArrayList(); //JpdPage
	public String title = "";
	public String author = "";
	public String organization = "";
	public String description = "";
	public BufferedImage thumb;
	public BufferedImage printBack;
	private ByteArrayOutputStream source;
	/** Path or URL of the document the source was read from, for its relative images; null where unknown. */
	public String sourcePath;

	public Jpd(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
	}

	public void setAuthor(String author) {
		this.author = author != null ? author : "";
	}

	public void setOrganization(String organization) {
		this.organization = organization != null ? organization : "";
	}

	public void setDescription(String description) {
		this.description = description != null ? description : "";
	}

	/** An image, or an image path or URL (anything else is not kept). */
	public void setThumb(Object thumb) {
		this.thumb = toImage(thumb);
	}

	/** An image printed behind each page, or its path or URL (anything else is not kept). */
	public void setPrintBack(Object printBack) {
		this.printBack = toImage(printBack);
	}

	private static BufferedImage toImage(Object o) {
		if(o instanceof String && ((String)o).length() > 0) {
			o = com.hg.doc.PageDrawer.loadImage((String)o, null);
		}
		if(o instanceof BufferedImage) return (BufferedImage)o;
		if(o instanceof Image) {
			Image img = (Image)o;
			int w = img.getWidth(null), h = img.getHeight(null);
			if(w <= 0 || h <= 0) return null;
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return bi;
		}
		return null;
	}

	/** Stream for the source XML (UTF-8); replaces any earlier source. */
	public OutputStream addSource() {
		source = new ByteArrayOutputStream();
		return source;
	}

	/** The source XML, or null when there is none. */
	public String getSource() {
		try {
			return source != null ? new String(source.toByteArray(), "UTF-8") : null;
		} catch(IOException e) {
			return null;
		}
	}

	/** Adds an empty page of the document size and returns it (a JpdPage). */
	public Object addPage() {
		JpdPage page = new JpdPage(width, height);
		pages.add(page);
		return page;
	}

	public int getPageCount() {
		return pages.size();
	}

	public JpdPage getPage(int index) {
		return (JpdPage)pages.get(index);
	}

	/** Ends the drawing of all pages. */
	public void close() throws IOException {
		for(int i = 0; i < pages.size(); i++) {
			getPage(i).dispose();
		}
		if(source != null) source.close();
	}

	/** Shows this document in the viewer. */
	public void setViewer(JpdViewer viewer) {
		viewer.setJpd(this);
	}

	/** Writes the .jpd file. */
	public void write(OutputStream out) throws IOException {
		Properties info = new Properties();
		info.setProperty("width", String.valueOf(width));
		info.setProperty("height", String.valueOf(height));
		info.setProperty("title", title);
		info.setProperty("author", author);
		info.setProperty("organization", organization);
		info.setProperty("description", description);
		info.setProperty("pages", String.valueOf(pages.size()));
		for(int i = 0; i < pages.size(); i++) {
			List items = getPage(i).items;
			for(int j = 0; j < items.size(); j++) {
				Item item = (Item)items.get(j);
				String key = "page" + (i + 1) + ".item" + (j + 1) + ".";
				info.setProperty(key + "type", item.type);
				info.setProperty(key + "name", item.name);
				info.setProperty(key + "value", item.value);
			}
		}
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(INFO));
		info.store(zip, "jpd");
		zip.closeEntry();
		if(source != null) {
			zip.putNextEntry(new ZipEntry(SOURCE));
			zip.write(source.toByteArray());
			zip.closeEntry();
		}
		for(int i = 0; i < pages.size(); i++) {
			putImage(zip, "page" + (i + 1) + ".png", getPage(i).getImage());
		}
		putImage(zip, "thumb.png", thumb);
		putImage(zip, "printback.png", printBack);
		zip.finish();
		zip.flush();
	}

	private static void putImage(ZipOutputStream zip, String name, BufferedImage image) throws IOException {
		if(image == null) return;
		zip.putNextEntry(new ZipEntry(name));
		ImageIO.write(image, "png", zip);
		zip.closeEntry();
	}

	/**
	 * Saves to a file: a path ending in .png (or .jpg) gets the page images, the first page at the path
	 * and page n at name_n.png; any other path gets the .jpd file.
	 */
	public void save(String path) throws IOException {
		String lower = path.toLowerCase();
		String format = lower.endsWith(".png") ? "png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : null;
		if(format == null) {
			OutputStream out = new FileOutputStream(path);
			try {
				write(out);
			} finally {
				out.close();
			}
			return;
		}
		int dot = path.lastIndexOf('.');
		for(int i = 0; i < pages.size(); i++) {
			String file = i == 0 ? path : path.substring(0, dot) + "_" + (i + 1) + path.substring(dot);
			if(!ImageIO.write(getPage(i).getImage(), format, new File(file))) {
				throw new IOException("No writer for " + format);
			}
		}
	}

	/** Reads a .jpd file; an IOException when the stream is not one. */
	public static Jpd read(InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		HashMap entries = new HashMap();
		ZipEntry entry;
		while((entry = zip.getNextEntry()) != null) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while((n = zip.read(b)) > 0) buffer.write(b, 0, n);
			entries.put(entry.getName(), buffer.toByteArray());
		}
		byte[] data = (byte[])entries.get(INFO);
		if(data == null) {
			throw new IOException("Not a jpd file");
		}
		Properties info = new Properties();
		info.load(new ByteArrayInputStream(data));
		Jpd jpd = new Jpd(Integer.parseInt(info.getProperty("width", "595")), Integer.parseInt(info.getProperty("height", "842")));
		jpd.title = info.getProperty("title", "");
		jpd.author = info.getProperty("author", "");
		jpd.organization = info.getProperty("organization", "");
		jpd.description = info.getProperty("description", "");
		data = (byte[])entries.get(SOURCE);
		if(data != null) {
			jpd.addSource().write(data);
		}
		jpd.thumb = readImage(entries, "thumb.png");
		jpd.printBack = readImage(entries, "printback.png");
		int count = Integer.parseInt(info.getProperty("pages", "0"));
		for(int i = 1; i <= count; i++) {
			BufferedImage image = readImage(entries, "page" + i + ".png");
			if(image == null) {
				throw new IOException("Page " + i + " is missing");
			}
			JpdPage page = new JpdPage(image);
			for(int j = 1; info.getProperty("page" + i + ".item" + j + ".type") != null; j++) {
				String key = "page" + i + ".item" + j + ".";
				page.items.add(new Item(info.getProperty(key + "type"), info.getProperty(key + "name"), info.getProperty(key + "value")));
			}
			jpd.pages.add(page);
		}
		return jpd;
	}

	private static BufferedImage readImage(HashMap entries, String name) throws IOException {
		byte[] data = (byte[])entries.get(name);
		return data != null ? ImageIO.read(new ByteArrayInputStream(data)) : null;
	}
}
