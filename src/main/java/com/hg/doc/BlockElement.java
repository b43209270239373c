package com.hg.doc;

import java.util.HashMap;

/**
 * A block of elements; placement "content" or "text" puts its built children in its place, "group" or "gshape" wraps it in a measured AutoSizeBox.
 */
public class BlockElement extends BoxElement {
    public BlockElement(DocModel model) {
        super(model);
    }

    public BlockElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }
}
