package com.hg.doc;

import com.hg.swing.AppletIcons;

import javax.swing.JToolBar;

/**
 * Fixed (not floatable) tool bar in the common style.
 */
public class Toolbar extends JToolBar {
	public Toolbar() {
		AppletIcons.styleToolBar(this);
	}
}
