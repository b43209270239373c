package com.hg.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a document's outline: an element with the attribute "outline" (its level, 1 the
 * top), titled by its "title" attribute or its text. Deeper entries nest under the entry above.
 */
public class OutlineEntry {
    public Object title;
    public List children = new ArrayList();
    public int level;
    public BoxElement element;

    public OutlineEntry(BoxElement element, int level) {
        this.element = element;
        this.level = level;
        String t = (String) element.getAttribute("title", "");
        title = t.length() > 0 ? t : element.getText();
    }

    /**
     * @return the top level entries, in document order
     */
    public static ArrayList collect(DocModel model) {
        ArrayList top = new ArrayList();
        ArrayList stack = new ArrayList();
        List elements = model.getElements();
        for (int i = 0; i < elements.size(); i++) {
            BoxElement element = (BoxElement) elements.get(i);
            int level = BoxElement.toInt((String) element.getAttribute("outline", ""), 0);
            if (level > 0) {
                OutlineEntry entry = new OutlineEntry(element, level);
                while (stack.size() > 0 && ((OutlineEntry) stack.get(stack.size() - 1)).level >= level) {
                    stack.remove(stack.size() - 1);
                }
                if (stack.size() > 0) {
                    ((OutlineEntry) stack.get(stack.size() - 1)).children.add(entry);
                } else {
                    top.add(entry);
                }
                stack.add(entry);
            }
        }
        return top;
    }

    public String toString() {
        return String.valueOf(title);
    }
}
