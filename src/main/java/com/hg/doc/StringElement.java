package com.hg.doc;

import java.util.HashMap;

/**
 * A string of text (the attribute "text"), or an image when "src" is set.
 */
public class StringElement extends BoxElement {
    public String text = "";
    /** the loaded image, set by the views; not serialized */
    public Object image;

    public StringElement(DocModel model) {
        super(model);
    }

    public StringElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        if (att.equals("text")) {
            String v = (String) attributes.get("text");
            text = v != null ? v : "";
        } else if (att.equals("src")) {
            image = null;
        }
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        putField(map, "text", text, "");
        return map;
    }

    public String getText() {
        return text;
    }
}
