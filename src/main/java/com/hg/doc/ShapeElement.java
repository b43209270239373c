package com.hg.doc;

import java.util.HashMap;

/**
 * A geometric shape named by the attribute "shape" (rect, ellipse, line, roundrect).
 */
public class ShapeElement extends BoxElement {
    public ShapeElement(DocModel model) {
        super(model);
    }

    public ShapeElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
