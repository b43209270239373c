/*
 * An element type that keeps a boolean autoBind field in step with the "autoBind" attribute.
 */
package com.hg.doc;

import java.util.HashMap;

/**
 * An element bound to data; with autoBind set, its path is its binding (${path}).
 */
public class BoundDataElement extends BoxElement {
    public boolean autoBind;

    public BoundDataElement(DocModel model) {
        super(model);
    }

    public BoundDataElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        // Only the exact text "true" sets the flag; any other value, or a removed attribute,
        // clears it.
        if (att.equals("autoBind")) {
            autoBind = "true".equals(attributes.get("autoBind"));
        }
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        // Because "false" is the default, a cleared flag leaves no attribute in the map.
        putField(map, "autoBind", String.valueOf(autoBind), "false");
        return map;
    }
}
