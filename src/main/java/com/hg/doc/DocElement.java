/*
 * DocElement keeps its drawing settings as typed fields and stays in step with its string
 * attributes in both directions: onFieldChange parses an attribute into its field when that
 * attribute changes, and getAttributes writes the fields back through putField, with each field's
 * default. Painting code calls applyStroke to set up the Graphics2D, uses getExtShape for the
 * outline inside the inset, and uses getDefinition for the plug-in. The plug-in is created on
 * first use and is discarded when "type" changes. Links recorded with addHref collect in hrefs.
 */
package com.hg.doc;

import com.hg.xdoc.ExtEle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A drawn element: colours, stroke and inset, optionally painted by the ExtEle plug-in whose
 * class the attribute "type" names. Colours are "#rrggbb" attributes.
 */
public class DocElement extends BoxElement {
    public Color color;
    public Color fillColor;
    public Color fillColor2;
    public int inset;
    /** solid, dash or dot */
    public String strokeStyle = "solid";
    public double strokeWidth = 1;
    /** links added while painting: {Rectangle2D in device space, url} */
    public ArrayList hrefs = new ArrayList();
    private ExtEle definition;

    public DocElement(DocModel model) {
        super(model);
    }

    public DocElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        String v = (String) attributes.get(att);
        // A value ExprEvaluator reports as dynamic leaves the typed field at its previous value.
        if (v != null && ExprEvaluator.isDynamic(v)) {
            return;
        }
        if (att.equals("color")) {
            color = toColor(v);
        } else if (att.equals("fillColor")) {
            fillColor = toColor(v);
        } else if (att.equals("fillColor2")) {
            fillColor2 = toColor(v);
        } else if (att.equals("inset")) {
            inset = toInt(v, 0);
        } else if (att.equals("strokeStyle")) {
            strokeStyle = v != null ? v : "solid";
        } else if (att.equals("strokeWidth")) {
            try {
                // A missing or non-numeric width falls back to 1.
                strokeWidth = v != null ? Double.parseDouble(v) : 1;
            } catch (NumberFormatException e) {
                strokeWidth = 1;
            }
        } else if (att.equals("type")) {
            // Clearing the cached plug-in makes the next getDefinition call build one from the new
            // type name.
            definition = null;
        }
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        putField(map, "color", toHex(color), null);
        putField(map, "fillColor", toHex(fillColor), null);
        putField(map, "fillColor2", toHex(fillColor2), null);
        putField(map, "inset", String.valueOf(inset), "0");
        putField(map, "strokeStyle", strokeStyle, "solid");
        // The default is "1.0" because String.valueOf(1.0) gives that text.
        putField(map, "strokeWidth", String.valueOf(strokeWidth), "1.0");
        return map;
    }

    public static Color toColor(String v) {
        try {
            // Empty or malformed text gives null, which means no colour, instead of throwing.
            return v != null && v.length() > 0 ? Color.decode(v) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String toHex(Color c) {
        if (c == null) {
            return null;
        }
        // The mask drops alpha, and toHexString omits leading zeros, so the next line pads to six
        // digits: pure blue gives "ff", which becomes "#0000ff".
        String hex = Integer.toHexString(c.getRGB() & 0xffffff);
        return "#" + "000000".substring(hex.length()) + hex;
    }

    /**
     * The plug-in named by the attribute "type"; a plain ExtEle when none is named or it cannot
     * be created.
     */
    public ExtEle getDefinition() {
        if (definition == null) {
            String type = (String) attributes.get("type");
            try {
                // Any failure, such as an unknown class, a class that is not an ExtEle, or a class
                // that cannot be instantiated, falls through to a plain ExtEle.
                definition = type != null && type.length() > 0
                        ? (ExtEle) Class.forName(type).newInstance() : new ExtEle();
            } catch (Exception e) {
                definition = new ExtEle();
            }
            // The plug-in is linked back to this element whether it was created from the type or
            // as the fallback.
            definition.setEle(this);
        }
        return definition;
    }

    public void applyStroke(Graphics2D g) {
        float w = (float) strokeWidth;
        Stroke stroke;
        if ("dash".equals(strokeStyle)) {
            // The dash pattern is 4w on and 2w off, so a width of 2 gives 8 units drawn and 4
            // skipped.
            stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{w * 4, w * 2}, 0);
        } else if ("dot".equals(strokeStyle)) {
            stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{w, w * 2}, 0);
        } else {
            stroke = new BasicStroke(w);
        }
        g.setStroke(stroke);
        // With no colour set, the graphics keeps its current colour.
        if (color != null) {
            g.setColor(color);
        }
    }

    /**
     * Records a link over the rectangle, in the graphics' device space.
     */
    public void addHref(Graphics2D g, Rectangle2D r, String url) {
        // The transform in effect at the time of the call is used, and a rotated rectangle is
        // stored as its axis-aligned bounds.
        hrefs.add(new Object[]{g.getTransform().createTransformedShape(r).getBounds2D(), url});
    }

    /**
     * The shape the attribute "shape" names, inside the inset (the default for plug-ins).
     */
    public Shape getExtShape() {
        // The inset is taken from both sides, so a width of 100 with an inset of 10 gives a shape
        // 80 wide starting at x = 10.
        double w = width - inset * 2, h = height - inset * 2;
        String kind = (String) getAttribute("shape", "rect");
        if (kind.equals("ellipse")) {
            return new Ellipse2D.Double(inset, inset, w, h);
        } else if (kind.equals("line")) {
            // A line runs diagonally from the top-left corner to the bottom-right corner of the
            // inset area.
            return new Line2D.Double(inset, inset, inset + w, inset + h);
        } else if (kind.equals("roundrect")) {
            return new RoundRectangle2D.Double(inset, inset, w, h, w / 5, h / 5);
        }
        return new Rectangle2D.Double(inset, inset, w, h);
    }

    /**
     * The attribute that holds the element's value, named by "valueName"; null if not set.
     */
    public NamedValue getNamedValue() {
        String name = (String) attributes.get("valueName");
        // The value comes from the attribute that valueName names; for example, valueName "text"
        // pairs the name "text" with the text attribute's value.
        return name != null ? new NamedValue(name, (String) attributes.get(name)) : null;
    }
}
