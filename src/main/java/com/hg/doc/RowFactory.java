package com.hg.doc;

import com.hg.data.RowSet;
import com.hg.sql.SqlSession;
import com.hg.util.HgException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;

/**
 * Runs documents: fills the data from the data items, then builds the element tree with every
 * expression resolved into a new model.
 */
public class RowFactory {

    /**
     * The model a session builds into; created on the first call with the template's settings.
     */
    public static DocModel createModel(SqlSession session) {
        if (session.target == null) {
            DocModel model = new DocModel();
            DocModel template = session.model;
            if (template != null) {
                model.info.title = template.info.title;
                model.info.author = template.info.author;
                model.info.organization = template.info.organization;
                model.info.description = template.info.description;
                model.info.time = template.info.time;
                model.viewType = template.viewType;
                model.pageWidth = template.pageWidth;
                model.pageHeight = template.pageHeight;
                model.properties.putAll(template.properties);
                model.attributes.putAll(template.attributes);
                model.items.addAll(template.items);
                model.filePath = template.filePath;
                model.inlineImports = template.inlineImports;
                model.backdrop = template.backdrop;
            }
            model.data = session.data.getRootElement().asXML();
            session.target = model;
        }
        return session.target;
    }

    /**
     * Runs a document with the given request parameters.
     *
     * @return a new model holding the built element tree
     */
    public static DocModel run(DocModel template, Map params) throws HgException {
        SqlSession session = ExprEvaluator.createSession(template);
        if (params != null) {
            session.params.putAll(params);
        }
        try {
            loadData(session);
            DocModel model = createModel(session);
            model.body = (BoxElement) template.body.buildChild(session);
            model.body.kind = "body";
            model.link();
            return model;
        } finally {
            session.close();
        }
    }

    /**
     * Runs a document with its own parameters (see params).
     */
    public static DocModel run(DocModel template) throws HgException {
        return run(template, params(template));
    }

    /**
     * The document's parameters (property "param"), as its run takes them by default.
     */
    public static Map params(DocModel doc) {
        HashMap map = new HashMap();
        Object param = doc.properties.get("param");
        if (param != null) {
            ItemData.parseParams(map, param.toString());
        }
        return new TreeMap(map);
    }

    /**
     * Adds to the session's data the rows of the document's own query (properties "sql" and
     * "args"), then what each data item yields (see BindingItem).
     */
    public static void loadData(SqlSession session) throws HgException {
        Element root = session.data.getRootElement();
        if (session.properties.get("sql") != null) {
            query(session, session.properties).appendTo(root, "row");
        }
        if (session.model != null) {
            for (int i = 0; i < session.model.items.size(); i++) {
                loadItem(session, (BindingItem) session.model.items.get(i), root);
            }
        }
    }

    private static void loadItem(SqlSession session, BindingItem item, Element parent) throws HgException {
        String sql = item.getAttribute("sql", null);
        String src = item.getAttribute("src", null);
        String value = item.getAttribute("value", null);
        if (sql == null && src == null && value == null && item.items.size() == 0) {
            return;
        }
        Element element = parent.addElement(RowSet.xmlName(item.name));
        if (sql != null) {
            query(session, item.attributes).appendTo(element, "row");
        } else if (src != null) {
            String source = (String) ExprEvaluator.evaluateInSession(session, src);
            try {
                element.add(DocIO.read(source, "xml").getDataDocument().getRootElement().createCopy());
            } catch (HgException e) {
                throw e;
            } catch (Exception e) {
                throw new HgException(e);
            }
        } else if (value != null) {
            element.setText(String.valueOf(ExprEvaluator.evaluateInSession(session, value)));
        }
        for (int i = 0; i < item.items.size(); i++) {
            loadItem(session, (BindingItem) item.items.get(i), element);
        }
    }

    /**
     * The source's "sql" with its "args" (';'-separated expressions) as parameters.
     */
    private static RowSet query(SqlSession session, Map source) throws HgException {
        List values = new ArrayList();
        Object args = source.get("args");
        if (args != null && args.toString().length() > 0) {
            String[] exps = args.toString().split(";");
            for (int i = 0; i < exps.length; i++) {
                values.add(ExprEvaluator.evaluateInSession(session, exps[i].trim()));
            }
        }
        return session.query(source, source.get("sql").toString(), values);
    }
}
