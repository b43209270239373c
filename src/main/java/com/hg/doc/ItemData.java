package com.hg.doc;

import java.util.HashMap;

/**
 * An element showing a data item: "item" names the BindingItem (binding), "param" holds
 * name=expression pairs separated by ';' (a ';' or '\' inside a value is escaped with '\').
 */
public class ItemData extends BoxElement {
    public BindingItem binding;
    public Object param;

    public ItemData(DocModel model) {
        super(model);
    }

    public ItemData(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        if (att.equals("item")) {
            link();
        } else if (att.equals("param")) {
            param = attributes.get("param");
        }
    }

    /**
     * Finds the data item named by the attribute "item" in the model.
     */
    public void link() {
        String name = (String) attributes.get("item");
        binding = name != null && context != null ? context.findItem(name) : null;
    }

    /**
     * Adds the pairs of a param text to the map, e.g. "a=${x};b=1" gives a = ${x} and b = 1.
     */
    public static void parseParams(HashMap map, String text) {
        if (text == null) {
            return;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ';';
            if (c == '\\' && i + 1 < text.length()) {
                buf.append(text.charAt(++i));
            } else if (c == ';') {
                String pair = buf.toString();
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
                buf.setLength(0);
            } else {
                buf.append(c);
            }
        }
    }

    /**
     * @return the value bound under the name, "" if none
     */
    public String getBoundValue(String name) {
        Object value = getAttribute(name);
        return value != null ? value.toString() : "";
    }

    public void setProperty(String name, Object value) {
        setAttribute(name, value);
    }
}
