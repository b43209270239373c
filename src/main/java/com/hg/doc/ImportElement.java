package com.hg.doc;

import com.hg.util.HgException;

import java.io.File;
import java.util.HashMap;

/**
 * An element whose content comes from another source: the attribute "value" (else "src") names
 * it, "format" says what it is (xdoc, html, txt; default xdoc), "type" is the import's kind
 * (e.g. button).
 */
public class ImportElement extends BoxElement {
    public String format = "xdoc";
    public String type = "";

    public ImportElement(DocModel model) {
        super(model);
    }

    public ImportElement(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    protected void onFieldChange(String att) {
        super.onFieldChange(att);
        String v = (String) attributes.get(att);
        if (att.equals("format")) {
            format = v != null ? v : "xdoc";
        } else if (att.equals("type")) {
            type = v != null ? v : "";
        }
    }

    public HashMap getAttributes() {
        HashMap map = super.getAttributes();
        putField(map, "format", format, "xdoc");
        putField(map, "type", type, "");
        return map;
    }

    /**
     * Reads the imported content into the model. An xdoc import gives its page elements, moved
     * by the import's position, in a BoxElement (inBox) or a ListGroup; other formats give a
     * StringElement with the text (the source's content when it can be read, else the value
     * itself). An empty source gives an empty StringElement.
     */
    public static DocItem resolve(DocModel context, ImportElement imp, boolean inBox) throws HgException {
        String src = (String) imp.getAttribute("value", "");
        if (src.length() == 0) {
            src = (String) imp.getAttribute("src", "");
        }
        // a relative file path is read beside the importing document
        if (src.length() > 0 && !src.startsWith("<") && src.indexOf(':') < 0 && !src.startsWith("./")
                && !new File(src).isAbsolute() && context.filePath != null) {
            File sibling = new File(new File(context.filePath).getParentFile(), src);
            if (sibling.exists()) {
                src = sibling.getPath();
            }
        }
        if (src.length() > 0 && imp.format.equals("xdoc")) {
            DocModel source;
            try {
                source = DocIO.read(src, "xdoc");
            } catch (HgException e) {
                throw e;
            } catch (Exception e) {
                throw new HgException(e);
            }
            DocItem result = inBox ? (DocItem) new BoxElement(context) : new ListGroup(context);
            for (int i = 0; i < source.body.children.size(); i++) {
                DocItem child = DocItem.copyTree(context, (DocItem) source.body.children.get(i));
                if (child instanceof BoxElement) {
                    ((BoxElement) child).left += imp.left;
                    ((BoxElement) child).top += imp.top;
                }
                result.children.add(child);
            }
            return result;
        }
        StringElement text = new StringElement(context);
        text.left = imp.left;
        text.top = imp.top;
        text.width = imp.width;
        text.height = imp.height;
        text.setAttribute("language", imp.format);
        String content = src;
        if (src.length() > 0 && !src.startsWith("<")) {
            try {
                content = DocIO.readText(src);
            } catch (Exception e) {
                content = src;
            }
        }
        text.setAttribute("text", content);
        return text;
    }
}
