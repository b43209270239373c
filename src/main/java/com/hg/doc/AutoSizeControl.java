package com.hg.doc;

/**
 * A <code>DocControl</code> for images. The image source is taken
 * from the builder's panel.
 */
public class AutoSizeControl extends DocControl {
   /** Creates a new <code>AutoSizeControl</code> instance.
 *
 * @param owner a <code>DocBuilder</code> value
 * @param elem a <code>StringElement</code> value
 */
public AutoSizeControl(DocBuilder owner, StringElement elem) {
	super(owner, elem);
	// Set after the super constructor has run, so the DocControl constructor still sees autoSize
	// false.
	autoSize = true;
}

/** Creates a new <code>AutoSizeControl</code> instance.
 *
 * @param owner a <code>DocBuilder</code> value
 * @param doc a <code>DocModel</code> value
 */
public AutoSizeControl(DocBuilder owner, DocModel doc) {
	this(owner,new StringElement(doc));
}

// DocControl Overrides
protected DocControl copy() {
	return new AutoSizeControl
		(builder,
			(StringElement) element.clone());
}

protected String tagName() {
	// The tag is "img" only while the element has no image; with an image there is no tag name.
	return (((StringElement)element).image == null) ? "img" : null;
}

protected void updateSource() {
	String url = builder.getSvgPanel().getImageUrl();
	// A null url leaves the current src as it is.
	if (url != null) {
		setAttribute("src", url);
	}
}

}
