package com.hg.doc;

/**
 * Document metadata reachable in expressions as ${$m.name}; labels use the message keys
 * "doc.m." + labelKeys[i].
 */
public class DocMeta {
    public static String[] names = {"title", "author", "organization", "description", "time"};
    public static String[] labelKeys = {"title", "author", "organization", "description", "time"};

    /**
     * @return the metadata value of the model by name ("thumb" included), "" when unknown
     */
    public static String getValue(DocModel model, String name) {
        DocInfo info = model.getInfo();
        Object value = null;
        if (name.equals("title")) {
            value = model.getTitle();
        } else if (name.equals("author")) {
            value = info.author;
        } else if (name.equals("organization")) {
            value = info.organization;
        } else if (name.equals("description")) {
            value = info.description;
        } else if (name.equals("time")) {
            value = String.valueOf(info.time);
        } else if (name.equals("thumb")) {
            value = model.getThumb();
        }
        return value != null ? value.toString() : "";
    }
}
