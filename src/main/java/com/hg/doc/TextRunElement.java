package com.hg.doc;

import java.util.HashMap;

/**
 * A run of text, built only while its "condition" attribute holds.
 */
public class TextRunElement extends BoxElement {
    public TextRunElement(DocModel model) {
        super(model);
    }

    public TextRunElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
