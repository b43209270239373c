package com.hg.doc;

import java.util.HashMap;

/**
 * A plain element; kept whole when it is the result of a ContentElement.
 */
public class PlainElement extends BoxElement {
    public PlainElement(DocModel model) {
        super(model);
    }

    public PlainElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
