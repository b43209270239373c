package com.hg.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * A document: information, paper size, properties, data items, XML data and the element tree.
 */
public class DocModel {
    public DocInfo info = new DocInfo();
    /** text, table, page or web */
    public String viewType = "page";
    /** paper size in points (A4) */
    public int pageWidth = 595;
    public int pageHeight = 842;
    public Map properties = new HashMap();
    public Map attributes = new HashMap();
    /** data items (BindingItem) */
    public List items = new ArrayList();
    /** root of the element tree; its children are the page elements */
    public BoxElement body;
    /** XML data text, may be null */
    public String data;
    public String filePath;
    public boolean inlineImports = true;
    public PageCollector collector;
    public Object backdrop;
    /** not serialized */
    public boolean modified;

    private Document dataDoc;
    private String parsedData;

    public DocModel() {
        body = new BoxElement(this);
        body.kind = "body";
    }

    public DocInfo getInfo() {
        return info;
    }

    public DocInfo info() {
        return info;
    }

    public PageLayout getLayout() {
        return new PageLayout(pageWidth, pageHeight);
    }

    /**
     * The info title, else the "title" property, else "".
     */
    public String getTitle() {
        if (info.title != null && info.title.length() > 0) {
            return info.title;
        }
        Object title = properties.get("title");
        return title != null ? title.toString() : "";
    }

    /**
     * A property, else the info field of that name, else def.
     */
    public String getString(String key, String def) {
        Object value = properties.get(key);
        if (value != null && value.toString().length() > 0) {
            return value.toString();
        }
        String meta = DocMeta.getValue(this, key);
        return meta.length() > 0 ? meta : def;
    }

    /** thumbnail image path or URL (property "thumb"), null if none */
    public Object getThumb() {
        return properties.get("thumb");
    }

    /** print background image path or URL (property "printBack"), null if none */
    public Object getPrintBack() {
        return properties.get("printBack");
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Re-links the model after edits, and marks it modified.
     */
    public void update() {
        link();
        modified = true;
    }

    /**
     * Re-links the model after it was read or built: every element gets this context, and every
     * ItemData its data item.
     */
    void link() {
        body.setContext(this);
        List elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof ItemData) {
                ((ItemData) elements.get(i)).link();
            }
        }
    }

    /**
     * @return a data item by name, nested items included, or null
     */
    public BindingItem findItem(String name) {
        return BindingItem.find(items, name);
    }

    /**
     * The first data node selected by the XPath name, or def when none or the path is invalid.
     */
    public Object findNode(String name, Object def) {
        try {
            Node node = getDataDocument().getRootElement().selectSingleNode(name);
            return node != null ? node : def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * @return the parsed data, or an empty &lt;data/&gt; document
     */
    public Document getDataDocument() {
        if (dataDoc == null || parsedData != data) {
            parsedData = data;
            dataDoc = null;
            if (data != null && data.trim().length() > 0) {
                try {
                    dataDoc = DocumentHelper.parseText(data);
                } catch (Exception e) {
                    dataDoc = null;
                }
            }
            if (dataDoc == null) {
                dataDoc = DocumentHelper.createDocument();
                dataDoc.addElement("data");
            }
        }
        return dataDoc;
    }

    /**
     * @return all BoxElements under body, depth first
     */
    public List getElements() {
        ArrayList list = new ArrayList();
        collect(body, list);
        return list;
    }

    private static void collect(DocItem item, List list) {
        for (int i = 0; i < item.children.size(); i++) {
            DocItem child = (DocItem) item.children.get(i);
            if (child instanceof BoxElement) {
                list.add(child);
            }
            collect(child, list);
        }
    }

    public String toString() {
        return getTitle();
    }
}
