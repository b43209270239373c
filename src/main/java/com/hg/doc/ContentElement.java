package com.hg.doc;

import java.util.HashMap;

/**
 * A container whose built children are lifted into the parent: moved by its offset, or as they are with placement "content".
 */
public class ContentElement extends BoxElement {
    public ContentElement(DocModel model) {
        super(model);
    }

    public ContentElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
