package com.hg.doc;

import com.hg.sql.SqlSession;

import java.awt.Font;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A positioned element. The fields left, top, width, height, sizeMode, placement and path are
 * kept in step with the attributes of the same names; the text content is the attribute "text".
 * Every subclass has a public (DocModel, HashMap) constructor, which DocItem.copyTree calls.
 */
public class BoxElement extends DocItem {
    public int left;
    public int top;
    public int width;
    public int height;
    /** normal, autosize, autoheight or autoout */
    public String sizeMode = "normal";
    public String placement = "";
    public String path = "";

    public BoxElement(DocModel model) {
        super(model);
        kind = Serializer.kindOf(getClass());
    }

    public BoxElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    /**
     * A new item of the source's class in the given model, with the source's attributes and kind
     * but without children.
     */
    public static DocItem make(DocItem source, DocModel model) {
        try {
            DocItem item = (DocItem) source.getClass()
                    .getConstructor(new Class[]{DocModel.class, HashMap.class})
                    .newInstance(new Object[]{model, source.getAttributes()});
            item.kind = source.kind;
            return item;
        } catch (Exception e) {
            throw new IllegalStateException(source.getClass().getName() + ": " + e);
        }
    }

    public Object clone() {
        return make(this, context);
    }

    protected DocItem createCopy(DocModel content) {
        return make(this, content);
    }

    public void putAttributes(HashMap newAtts) {
        super.putAttributes(newAtts);
        for (Iterator i = newAtts.keySet().iterator(); i.hasNext();) {
            onFieldChange((String) i.next());
        }
    }

    /**
     * Copies an attribute into its field. A dynamic value leaves the field as it is; a removed
     * attribute resets it.
     */
    protected void onFieldChange(String att) {
        String v = (String) attributes.get(att);
        if (v != null && ExprEvaluator.isDynamic(v)) {
            return;
        }
        if (att.equals("left")) {
            left = toInt(v, 0);
        } else if (att.equals("top")) {
            top = toInt(v, 0);
        } else if (att.equals("width")) {
            width = toInt(v, 0);
        } else if (att.equals("height")) {
            height = toInt(v, 0);
        } else if (att.equals("sizeMode")) {
            sizeMode = v != null ? v : "normal";
        } else if (att.equals("placement")) {
            placement = v != null ? v : defaultPlacement();
        } else if (att.equals("path")) {
            path = v != null ? v : "";
        }
    }

    protected String defaultPlacement() {
        return "";
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        putField(map, "left", String.valueOf(left), "0");
        putField(map, "top", String.valueOf(top), "0");
        putField(map, "width", String.valueOf(width), "0");
        putField(map, "height", String.valueOf(height), "0");
        putField(map, "sizeMode", sizeMode, "normal");
        putField(map, "placement", placement, "");
        putField(map, "path", path, "");
        return map;
    }

    /**
     * Writes a field value into an attribute map unless the attribute holds an expression; the
     * default value removes the entry.
     */
    protected void putField(HashMap map, String key, String value, String def) {
        if (!dynamicAttributes.containsKey(key)) {
            if (value == null || value.length() == 0 || value.equals(def)) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }
    }

    public Object getAttribute(String name, String defaultValue) {
        return getAttributeOr(name, defaultValue);
    }

    /**
     * Sets the text content of an element.
     */
    public static void setContent(BoxElement bo, String value) {
        bo.setAttribute("text", value);
    }

    /**
     * @return the text to show
     */
    public String getText() {
        String text = (String) attributes.get("text");
        return text != null ? text : "";
    }

    /**
     * An element is built unless its "condition" attribute evaluates to false.
     */
    public boolean isIncluded(SqlSession session) {
        String condition = (String) attributes.get("condition");
        if (condition == null || condition.length() == 0) {
            return true;
        }
        return ExprEvaluator.isTrue(ExprEvaluator.evaluateInSession(session, condition));
    }

    /**
     * @return the size of the box
     */
    public Point getBoxExtent() {
        return new Point(width, height);
    }

    /**
     * @return the size the content needs: the text, and the children placed inside the box
     */
    public Point getContentExtent() {
        Point p = textExtent(sizeMode.equals("autoheight") ? width : 0);
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof BoxElement) {
                BoxElement child = (BoxElement) children.get(i);
                p.x = Math.max(p.x, child.left + child.width);
                p.y = Math.max(p.y, child.top + child.height);
            }
        }
        return p;
    }

    /**
     * Size of the text in the element's font, lines wrapped at wrapWidth when it is positive.
     */
    protected Point textExtent(int wrapWidth) {
        String text = getText();
        if (text.length() == 0) {
            return new Point(0, 0);
        }
        Font font = new Font((String) getAttribute("fontName", "Dialog"), Font.PLAIN,
                toInt((String) attributes.get("fontSize"), 12));
        FontRenderContext frc = new FontRenderContext(null, true, true);
        String[] lines = text.split("\n", -1);
        int w = 0;
        int rows = 0;
        for (int i = 0; i < lines.length; i++) {
            double lw = font.getStringBounds(lines[i], frc).getWidth();
            w = Math.max(w, (int) Math.ceil(lw));
            rows += wrapWidth > 0 ? Math.max(1, (int) Math.ceil(lw / wrapWidth)) : 1;
        }
        return new Point(w, (int) Math.ceil(rows * font.getSize() * 1.2));
    }

    /**
     * Fits the box to its content according to sizeMode.
     */
    public void relayout() {
        if (sizeMode.equals("autosize") || sizeMode.equals("autoout")) {
            Point p = getContentExtent();
            if (p.x > 0) {
                width = p.x;
            }
            if (p.y > 0) {
                height = p.y;
            }
        } else if (sizeMode.equals("autoheight")) {
            Point p = getContentExtent();
            if (p.y > height) {
                height = p.y;
            }
        }
    }

    public static int toInt(String value, int def) {
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (Exception e) {
            return def;
        }
    }
}
