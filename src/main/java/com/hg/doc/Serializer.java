package com.hg.doc;

import com.hg.util.HgException;
import com.hg.util.Messages;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The .xdoc format:
 * <pre>
 * &lt;xdoc viewType="page" width="595" height="842" inlineImports="true"&gt;
 *   &lt;info&gt;&lt;title&gt;..&lt;/title&gt;&lt;author/&gt;&lt;organization/&gt;&lt;description/&gt;&lt;time&gt;ms&lt;/time&gt;&lt;/info&gt;
 *   &lt;properties&gt;&lt;property name="k"&gt;value&lt;/property&gt;&lt;/properties&gt;
 *   &lt;attributes&gt;&lt;attribute name="k"&gt;value&lt;/attribute&gt;&lt;/attributes&gt;
 *   &lt;items&gt;&lt;item name="n" sql=".."&gt;&lt;item .../&gt;&lt;/item&gt;&lt;/items&gt;
 *   &lt;data&gt;&lt;![CDATA[xml data]]&gt;&lt;/data&gt;
 *   &lt;body&gt;&lt;string name="x1" left="10" text=".."/&gt;...&lt;/body&gt;
 * &lt;/xdoc&gt;
 * </pre>
 * An element's tag is its kind and its attributes are XML attributes; a value with a line break
 * or tab, or a name that is no XML name, is an &lt;attr name="k"&gt;value&lt;/attr&gt; child instead.
 * XML with another root is read as the data of an empty document.
 */
public class Serializer {
    /** element kinds (tags) and their classes */
    private static final Object[][] KINDS = {
        {"box", BoxElement.class}, {"body", BoxElement.class}, {"element", DocElement.class},
        {"autosize", AutoSizeBox.class}, {"block", BlockElement.class}, {"bound", BoundDataElement.class},
        {"content", ContentElement.class}, {"data", DataElement.class}, {"frame", FrameElement.class},
        {"import", ImportElement.class}, {"itemdata", ItemData.class}, {"item", ItemElement.class},
        {"list", ListGroup.class}, {"plain", PlainElement.class}, {"rect", RectElement.class},
        {"section", SectionElement.class}, {"shape", ShapeElement.class}, {"string", StringElement.class},
        {"text", TextElement.class}, {"textrun", TextRunElement.class}, {"value", ValueElement.class}
    };

    /**
     * @return the kind of an element class ("box" for other classes)
     */
    public static String kindOf(Class cls) {
        // Compares classes by identity, so subclasses missing from the table fall back to "box".
        // Index 1 ("body") is skipped so that a plain BoxElement maps to "box", not "body".
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i][1] == cls && i != 1) {
                return (String) KINDS[i][0];
            }
        }
        return "box";
    }

    /**
     * @return a new element of the kind (a BoxElement for an unknown kind, which it keeps)
     */
    public static DocItem create(String kind, DocModel model, HashMap attrs) {
        Class cls = BoxElement.class;
        // The loop has no break, but the tags in KINDS are unique, so at most one entry matches.
        // An unknown kind keeps BoxElement.
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i][0].equals(kind)) {
                cls = (Class) KINDS[i][1];
            }
        }
        // a string with text and no image is a text control of a document written before
        // text controls were TextElements; it keeps its tag
        if (kind.equals("string") && attrs.get("src") == null && attrs.get("text") != null) {
            cls = TextElement.class;
        }
        try {
            // Each class needs a public (DocModel, HashMap) constructor. A missing constructor, or
            // one that throws, ends as an IllegalStateException carrying only the exception's
            // text.
            DocItem item = (DocItem) cls.getConstructor(new Class[]{DocModel.class, HashMap.class})
                    .newInstance(new Object[]{model, attrs});
            // The tag read is stored so that toElement writes it back unchanged, even for an
            // unknown kind or the string-to-TextElement case.
            item.kind = kind;
            return item;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static String toXml(DocModel model, boolean pretty) {
        return print(toDocument(model), pretty);
    }

    public static String write(DocModel model) {
        return toXml(model, false);
    }

    /**
     * Always pretty-printed, unlike write, which is compact.
     */
    public static void writeTo(DocModel model, OutputStream out) throws Exception {
        XMLWriter writer = writer(true);
        writer.setOutputStream(out);
        writer.write(toDocument(model));
        writer.flush();
    }

    /**
     * @return the XML of an element and its children
     */
    public static String serialize(BoxElement element) {
        return toElement(element).asXML();
    }

    public static DocModel read(String xml) throws HgException {
        // Any parse error, or any runtime exception raised while building the model, is wrapped in
        // an HgException with the "doc.BadFormat" message.
        try {
            return fromDocument(DocumentHelper.parseText(xml));
        } catch (Exception e) {
            throw new HgException(Messages.format("doc.BadFormat", e.getMessage()), e);
        }
    }

    public static DocModel read(InputStream in) throws HgException {
        try {
            return fromDocument(new SAXReader().read(in));
        } catch (Exception e) {
            throw new HgException(Messages.format("doc.BadFormat", e.getMessage()), e);
        }
    }

    /**
     * A writer that keeps '\r' in text as a character reference; a parser turns a plain one into '\n'.
     */
    private static XMLWriter writer(boolean pretty) throws Exception {
        OutputFormat format = pretty ? OutputFormat.createPrettyPrint() : new OutputFormat();
        // Without this, leading and trailing whitespace of text such as data and attr values would
        // be trimmed, and a read would not return what was written.
        format.setTrimText(false);
        format.setEncoding("UTF-8");
        return new XMLWriter(format) {
            protected String escapeElementEntities(String text) {
                // Parsers normalise a literal CR or CRLF to LF, so "a\r\nb" is written as
                // "a&#13;\nb" and reads back intact. Only element text passes through here; values
                // containing CR reach it because writeAttributes moves them into attr children.
                return super.escapeElementEntities(text).replace("\r", "&#13;");
            }
        };
    }

    private static String print(Document doc, boolean pretty) {
        try {
            StringWriter out = new StringWriter();
            XMLWriter writer = writer(pretty);
            writer.setWriter(out);
            writer.write(doc);
            writer.flush();
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static Document toDocument(DocModel model) {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("xdoc");
        root.addAttribute("viewType", model.viewType);
        root.addAttribute("width", String.valueOf(model.pageWidth));
        root.addAttribute("height", String.valueOf(model.pageHeight));
        root.addAttribute("inlineImports", String.valueOf(model.inlineImports));
        Element info = root.addElement("info");
        info.addElement("title").setText(text(model.info.title));
        info.addElement("author").setText(text(model.info.author));
        info.addElement("organization").setText(text(model.info.organization));
        info.addElement("description").setText(text(model.info.description));
        // Written as a plain millisecond count, which fromDocument parses with Long.parseLong.
        info.addElement("time").setText(String.valueOf(model.info.time));
        writeMap(root.addElement("properties"), "property", model.properties);
        writeMap(root.addElement("attributes"), "attribute", model.attributes);
        Element items = root.addElement("items");
        for (int i = 0; i < model.items.size(); i++) {
            writeItem(items, (BindingItem) model.items.get(i));
        }
        if (model.data != null) {
            Element data = root.addElement("data");
            // A CDATA section cannot contain "]]>", so such data is written as escaped text
            // instead; getText returns the same string for both forms.
            if (model.data.indexOf("]]>") < 0) {
                data.addCDATA(model.data);
            } else {
                data.setText(model.data);
            }
        }
        // model.body must be non-null, because toElement dereferences it.
        root.add(toElement(model.body));
        return doc;
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    private static void writeMap(Element parent, String tag, Map map) {
        // Keys are stringified and sorted for a stable order. A null value is written as empty
        // text.
        ArrayList keys = new ArrayList();
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            keys.add(String.valueOf(i.next()));
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            Object value = map.get(keys.get(i));
            parent.addElement(tag).addAttribute("name", (String) keys.get(i))
                    .setText(value != null ? value.toString() : "");
        }
    }

    private static void writeItem(Element parent, BindingItem item) {
        Element e = parent.addElement("item");
        // The attributes are copied so that adding "name" leaves the item unchanged; item.name
        // overrides any "name" attribute in the copy, and readItems removes it again.
        HashMap attrs = new HashMap(item.attributes);
        attrs.put("name", item.name);
        writeAttributes(e, attrs);
        for (int i = 0; i < item.items.size(); i++) {
            writeItem(e, (BindingItem) item.items.get(i));
        }
    }

    /**
     * @return the XML element of a document element and its children
     */
    public static Element toElement(DocItem item) {
        // A read element keeps its original tag. An element built in code has no kind, so its tag
        // comes from its class.
        Element e = DocumentHelper.createElement(item.kind != null ? item.kind : kindOf(item.getClass()));
        writeAttributes(e, item.getAttributes());
        for (int i = 0; i < item.children.size(); i++) {
            e.add(toElement((DocItem) item.children.get(i)));
        }
        return e;
    }

    private static void writeAttributes(Element e, Map attrs) {
        // Casting the keys requires that every attribute key is a String.
        ArrayList keys = new ArrayList(attrs.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            Object v = attrs.get(key);
            String value = v != null ? v.toString() : "";
            // A key must start with a letter or underscore, followed by letters, digits, '_', '.'
            // or '-'. So "font-size" becomes an XML attribute, while "2col" or "a b" become <attr>
            // children. Values containing a newline, CR or tab also become children, because
            // parsers turn those into spaces inside attribute values. (?s) lets the match reach a
            // break anywhere in the value.
            if (key.matches("[A-Za-z_][A-Za-z0-9_.\\-]*") && !value.matches("(?s).*[\\n\\r\\t].*")) {
                e.addAttribute(key, value);
            } else {
                e.addElement("attr").addAttribute("name", key).setText(value);
            }
        }
    }

    private static HashMap readAttributes(Element e) {
        HashMap attrs = new HashMap();
        // XML attributes are read first and attr children second, so an attr child overrides an
        // XML attribute with the same name.
        for (int i = 0; i < e.attributeCount(); i++) {
            attrs.put(e.attribute(i).getName(), e.attribute(i).getValue());
        }
        for (Iterator i = e.elementIterator("attr"); i.hasNext();) {
            Element attr = (Element) i.next();
            attrs.put(attr.attributeValue("name"), attr.getText());
        }
        return attrs;
    }

    public static DocModel fromDocument(Document doc) {
        DocModel model = new DocModel();
        Element root = doc.getRootElement();
        if (!root.getName().equals("xdoc")) {
            // The whole foreign XML becomes the data. The other fields keep DocModel's defaults,
            // and link() is not called on this path.
            model.data = doc.asXML();
            return model;
        }
        model.viewType = root.attributeValue("viewType", "page");
        model.pageWidth = BoxElement.toInt(root.attributeValue("width"), 595);
        model.pageHeight = BoxElement.toInt(root.attributeValue("height"), 842);
        // true unless the attribute is exactly "false", so a missing attribute reads as true.
        model.inlineImports = !"false".equals(root.attributeValue("inlineImports"));
        Element info = root.element("info");
        if (info != null) {
            model.info.title = info.elementText("title") != null ? info.elementText("title") : "";
            model.info.author = info.elementText("author") != null ? info.elementText("author") : "";
            model.info.organization = info.elementText("organization") != null ? info.elementText("organization") : "";
            model.info.description = info.elementText("description") != null ? info.elementText("description") : "";
            // elementTextTrim returns null for a missing <time>, so parseLong throws, and the
            // exception is caught in the same way as for non-numeric text.
            try {
                model.info.time = Long.parseLong(info.elementTextTrim("time"));
            } catch (Exception e) {
                // keeps the current time
            }
        }
        // readMap accepts a missing section and reads every child regardless of its tag. A child
        // without a name attribute is stored under a null key.
        readMap(root.element("properties"), model.properties);
        readMap(root.element("attributes"), model.attributes);
        if (root.element("items") != null) {
            readItems(root.element("items"), model.items);
        }
        if (root.element("data") != null) {
            model.data = root.element("data").getText();
        }
        Element body = root.element("body");
        if (body != null) {
            // The tag "body" maps to BoxElement in KINDS, so create returns a BoxElement and this
            // cast holds.
            model.body = (BoxElement) toItem(model, body);
        }
        // Read only after the properties map has been filled. link() runs last so that it sees the
        // body and items.
        model.backdrop = model.properties.get("backdrop");
        model.link();
        return model;
    }

    private static void readMap(Element parent, Map map) {
        if (parent != null) {
            for (Iterator i = parent.elementIterator(); i.hasNext();) {
                Element e = (Element) i.next();
                map.put(e.attributeValue("name"), e.getText());
            }
        }
    }

    private static void readItems(Element parent, List items) {
        // Only <item> children become nested items; attr children are taken into the attributes by
        // readAttributes.
        for (Iterator i = parent.elementIterator("item"); i.hasNext();) {
            Element e = (Element) i.next();
            BindingItem item = new BindingItem();
            item.attributes = readAttributes(e);
            // The name is removed so it lives only in item.name, which mirrors writeItem adding it
            // back when writing.
            Object name = item.attributes.remove("name");
            item.name = name != null ? name.toString() : "";
            readItems(e, item.items);
            items.add(item);
        }
    }

    /**
     * @return the document element of an XML element and its children, in the model
     */
    public static DocItem toItem(DocModel model, Element e) {
        // Every child element except attr becomes a child item, whatever its tag; an unknown tag
        // becomes a BoxElement that keeps the tag.
        DocItem item = create(e.getName(), model, readAttributes(e));
        for (Iterator i = e.elementIterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (!child.getName().equals("attr")) {
                item.children.add(toItem(model, child));
            }
        }
        return item;
    }
}
