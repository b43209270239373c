package com.hg.doc;

import java.util.HashMap;

/**
 * A section of the document; always added as built.
 */
public class SectionElement extends BoxElement {
    public SectionElement(DocModel model) {
        super(model);
    }

    public SectionElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
