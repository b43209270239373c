package com.hg.doc;

import java.util.HashMap;

/**
 * A frame; placement "rect" (the default) adds it as built, "content" adds its children instead.
 */
public class FrameElement extends BoxElement {
    public FrameElement(DocModel model) {
        super(model);
        placement = "rect";
    }

    public FrameElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected String defaultPlacement() {
        return "rect";
    }
}
