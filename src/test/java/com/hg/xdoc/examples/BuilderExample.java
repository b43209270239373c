/*
 * Shows XDocBuilder in a JFrame, built on the event dispatch thread: a new text document is
 * created first, then each argument is opened as a document path. The document count, the active
 * index and the length of the active document's XML are printed.
 */
package com.hg.xdoc.examples;

import com.hg.xdoc.XDoc;
import com.hg.xdoc.XDocBuilder;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * XDocBuilder embedded in a JFrame: a new text document, then the documents named as arguments.
 */
public class BuilderExample {
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("XDocBuilder");
				final XDocBuilder builder = new XDocBuilder();
				builder.create(XDocBuilder.VIEW_TYPE_TEXT);
				for (int i = 0; i < args.length; i++) {
					builder.open(args[i]);
				}
				XDoc doc = builder.getXDoc();
				System.out.println(builder.getXDocCount() + " documents, active " + builder.activeIndex() + ": " + doc.toXml().length() + " bytes");
				frame.getContentPane().add(builder);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) {
						// On closing, the builder's options are saved before destroy is called.
						builder.saveOption();
						builder.destroy();
					}
				});
				frame.setSize(900, 650);
				frame.setVisible(true);
			}
		});
	}
}
