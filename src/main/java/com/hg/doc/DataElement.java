package com.hg.doc;

import java.util.HashMap;

/**
 * An element showing the data its "data" attribute binds.
 */
public class DataElement extends BoxElement {
    public DataElement(DocModel model) {
        super(model);
    }

    public DataElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
