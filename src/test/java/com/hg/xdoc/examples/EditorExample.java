/*
 * Shows XDocEditor in a JFrame, loading the document named by the first argument if there is one;
 * closing the frame prints the document's XML and destroys the editor.
 */
package com.hg.xdoc.examples;

import com.hg.xdoc.XDoc;
import com.hg.xdoc.XDocEditor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * XDocEditor embedded in a JFrame, showing the document named as the argument (or an empty one).
 */
public class EditorExample {
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("XDocEditor");
				final XDocEditor editor = new XDocEditor();
				// A document that cannot be read is reported by its stack trace, and the editor is
				// shown without it.
				try {
					if (args.length > 0) {
						editor.setXDoc(new XDoc(args[0]));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				frame.getContentPane().add(editor);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) {
						// Prints the XML of the document as it stands when the frame closes, edits
						// included.
						System.out.println(editor.getXDoc().toXml());
						editor.destroy();
					}
				});
				frame.setSize(800, 600);
				frame.setVisible(true);
			}
		});
	}
}
