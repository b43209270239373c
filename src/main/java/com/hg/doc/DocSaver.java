package com.hg.doc;

import com.hg.swing.Dialogs;
import com.hg.swing.FormatFilter;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Saves a document in the format its file extension names: .jpd (pages with the source), .png or
 * .jpg (page images), anything else as xdoc through DocIO. The pages are those of the document's run
 * with its own parameters; the source is the document itself.
 */
public class DocSaver {

	/** A save chooser with a FormatFilter for each format; xdoc is chosen first. */
	public static JFileChooser createChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		FormatFilter xdoc = new FormatFilter("xdoc", "XDOC");
		chooser.addChoosableFileFilter(xdoc);
		chooser.addChoosableFileFilter(new FormatFilter("jpd", "JPD"));
		chooser.addChoosableFileFilter(new FormatFilter("png", "PNG"));
		chooser.addChoosableFileFilter(new FormatFilter("jpg", "JPEG"));
		chooser.setFileFilter(xdoc);
		return chooser;
	}

	/** Saves, showing any error on parent. */
	public static void save(Component parent, DocModel model, String path) {
		try {
			write(model, path);
		} catch(Exception e) {
			Dialogs.showError(parent, e);
		}
	}

	public static void write(DocModel model, String path) throws Exception {
		String lower = path.toLowerCase();
		if(lower.endsWith(".jpd")) {
			PageDrawer.toJpd(RowFactory.run(model), Serializer.toXml(model, true)).save(path);
		} else if(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			PageDrawer.toJpd(RowFactory.run(model), null).save(path);
		} else {
			DocIO.write(model, path);
		}
	}
}
