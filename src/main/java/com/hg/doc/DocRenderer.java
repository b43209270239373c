package com.hg.doc;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Part of the plain renderer stand-in (see PageCollector, PageDrawer). Draws an xdoc source (the XML kept in a jpd) through PageCollector and PageDrawer; set as
 * com.hg.jpd.Item.xdocRender by the xdoc viewer. The source is laid out as its run (with its own parameters) makes it.
 * Its relative images are taken from the document's path or URL. The last source read is kept with its layout.
 */
public class DocRenderer {
	private String lastSource;
	private String lastPath;
	private PageCollector lastLayout;

	public DocRenderer() {
	}

	/** Reads a source into a document. */
	public DocModel read(String source) throws Exception {
		return DocIO.readStream(new ByteArrayInputStream(source.getBytes("UTF-8")), "xdoc");
	}

	/** Draws one page (from 0) of a source read from path (null where unknown) onto g, in points. */
	public void paint(Graphics2D g, String source, String path, int page) throws Exception {
		List shapes = layout(source, path).getShapes(page);
		for(int i = 0; i < shapes.size(); i++) {
			PageDrawer.draw(g, (DocShape)shapes.get(i));
		}
	}

	private synchronized PageCollector layout(String source, String path) throws Exception {
		if(lastLayout == null || !source.equals(lastSource) || !String.valueOf(path).equals(String.valueOf(lastPath))) {
			DocModel doc = read(source);
			doc.filePath = path;
			lastLayout = new PageCollector(RowFactory.run(doc));
			lastSource = source;
			lastPath = path;
		}
		return lastLayout;
	}
}
