package com.hg.doc;

import java.util.HashMap;

/**
 * An element showing a data item through its "text" expression; placement as in BlockElement.
 */
public class ItemElement extends BoxElement {
    public ItemElement(DocModel model) {
        super(model);
    }

    public ItemElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
