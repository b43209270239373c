/*
 * A listener for the share result pane: only ACTIVATED hyperlink events open the link's URL
 * through FileCopier.browse, while entering or leaving a link does nothing.
 */
package com.hg.doc;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.hg.util.FileCopier;

/**
 * Opens an activated link of the share result pane.
 */
class DocBuilder$52 implements HyperlinkListener {
	final DocBuilder$51 owner;

	DocBuilder$52(DocBuilder$51 owner) {
		this.owner = owner;
	}
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			FileCopier.browse(e.getURL().toString());
		}
	}
}
