package com.hg.doc;

/**
 * Paper size of a document in points.
 */
public class PageLayout {
    public int width;
    public int height;

    public PageLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
