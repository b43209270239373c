package com.hg.doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A data item of a document: a name, its attributes and nested items. When a document runs,
 * an item with "sql" adds the query's rows to the data under its name ("driver", "url", "user",
 * "password" name the data source, else the document properties do; "args" holds ';'-separated
 * expressions passed as the query's parameters), one with "src" adds the XML read from there,
 * and one with "value" adds the evaluated value.
 */
public class BindingItem {
    public String name = "";
    public HashMap attributes = new HashMap();
    public List items = new ArrayList();

    public BindingItem() {
    }

    public BindingItem(String name) {
        this.name = name;
    }

    public String getAttribute(String key, String def) {
        Object value = attributes.get(key);
        return value != null && value.toString().length() > 0 ? value.toString() : def;
    }

    /**
     * Formats a map of parameter values as ItemData.parseParams reads it, keys sorted.
     */
    public static Object formatParams(HashMap params) {
        ArrayList keys = new ArrayList(params.keySet());
        Collections.sort(keys);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            Object value = params.get(keys.get(i));
            String text = value != null ? value.toString() : "";
            if (buf.length() > 0) {
                buf.append(';');
            }
            buf.append(keys.get(i)).append('=');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                if (c == ';' || c == '\\') {
                    buf.append('\\');
                }
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Depth-first search of a list of items by name.
     */
    public static BindingItem find(List list, String name) {
        for (int i = 0; i < list.size(); i++) {
            BindingItem item = (BindingItem) list.get(i);
            if (item.name.equals(name)) {
                return item;
            }
            BindingItem found = find(item.items, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
