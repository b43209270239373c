package com.hg.doc;

import java.util.HashMap;

/**
 * A block of text, the attribute "text".
 */
public class TextElement extends BoxElement {
    public TextElement(DocModel model) {
        super(model);
    }

    public TextElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
