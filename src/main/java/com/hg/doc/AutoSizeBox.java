/*
 * An element type whose content field mirrors the "content" attribute: onFieldChange copies the
 * attribute in, and getAttributes writes the field back, dropping the entry when it is null or
 * empty.
 */
package com.hg.doc;

import java.util.HashMap;

/**
 * A box sized to a measured element; content holds that element serialized (DocItem.measureCopy).
 */
public class AutoSizeBox extends BoxElement {
    public String content;

    public AutoSizeBox(DocModel model) {
        super(model);
    }

    public AutoSizeBox(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        if (att.equals("content")) {
            content = (String) attributes.get("content");
        }
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        putField(map, "content", content, null);
        return map;
    }
}
