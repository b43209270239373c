/*
 * A box element built from a model, optionally seeded with an attribute map through putAttributes.
 */
package com.hg.doc;

import java.util.HashMap;

/**
 * An element showing its "value" attribute.
 */
public class ValueElement extends BoxElement {
    public ValueElement(DocModel model) {
        super(model);
    }

    public ValueElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
