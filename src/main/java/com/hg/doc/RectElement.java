package com.hg.doc;

import java.util.HashMap;

/**
 * A rectangle around its children; placement "rect" (the default) adds it as built, "content"
 * adds its children instead.
 */
public class RectElement extends BoxElement {
    public RectElement(DocModel model) {
        super(model);
        placement = "rect";
    }

    public RectElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected String defaultPlacement() {
        return "rect";
    }

    /**
     * Fits the rectangle around its built children: the rectangle moves to their top left corner
     * and grows to hold them, and the children move by the opposite amount.
     */
    public void prepare() {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof BoxElement) {
                BoxElement child = (BoxElement) children.get(i);
                minX = Math.min(minX, child.left);
                minY = Math.min(minY, child.top);
            }
        }
        if (minX == Integer.MAX_VALUE) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof BoxElement) {
                BoxElement child = (BoxElement) children.get(i);
                child.left -= minX;
                child.top -= minY;
            }
        }
        left += minX;
        top += minY;
        java.awt.Point p = getContentExtent();
        width = Math.max(width - minX, p.x);
        height = Math.max(height - minY, p.y);
    }
}
