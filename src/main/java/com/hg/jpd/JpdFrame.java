/*
 * A titled window whose content is a new JpdViewer; the window icon is set only when the resource
 * is found.
 */
package com.hg.jpd;

import com.hg.swing.Resource;
import com.hg.util.Messages;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** A window holding a JpdViewer. */
public class JpdFrame extends JFrame {
	public JpdViewer viewer = new JpdViewer();

	public JpdFrame() {
		super("JPD " + Messages.get("doc.Viewer"));
		getContentPane().add(viewer);
		ImageIcon icon = Resource.getIcon("xdoc");
		if(icon != null) setIconImage(icon.getImage());
	}
}
