package com.hg.doc;

import com.hg.sql.SqlSession;
import com.hg.util.HgException;

import java.util.HashMap;
import java.util.List;

/**
 * A list of elements. With the attribute "for" (an XPath over the data) its children are built
 * once for each selected node, which is then the context of relative paths and $i its 1-based
 * number; each repetition lies "step" points below the last (default: the height the
 * children take).
 */
public class ListGroup extends DocItem {
    public ListGroup(DocModel model) {
        super(model);
        kind = Serializer.kindOf(getClass());
    }

    public ListGroup(DocModel model, HashMap attrs) {
        this(model);
        putAttributes(attrs);
    }

    public Object clone() {
        return BoxElement.make(this, context);
    }

    protected DocItem createCopy(DocModel content) {
        return BoxElement.make(this, content);
    }

    public DocItem buildChild(SqlSession session) throws HgException {
        String path = (String) attributes.get("for");
        if (path == null) {
            return super.buildChild(session);
        }
        DocItem item = createCopy(RowFactory.createModel(session));
        resolveAttributes(session, item);
        // the built list is not repeated again
        item.setAttribute("for", "");
        int step = BoxElement.toInt((String) attributes.get("step"), -1);
        if (step < 0) {
            // the height the children take, from the highest top to the lowest bottom
            int min = Integer.MAX_VALUE, max = 0;
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof BoxElement) {
                    BoxElement child = (BoxElement) children.get(i);
                    min = Math.min(min, child.top);
                    max = Math.max(max, child.top + child.height);
                }
            }
            step = min < max ? max - min : 0;
        }
        List nodes = ExprEvaluator.selectNodes(session, path);
        Object current = session.current;
        int index = session.index;
        try {
            for (int i = 0; i < nodes.size(); i++) {
                session.current = nodes.get(i);
                session.index = i + 1;
                int first = item.children.size();
                buildChildren(session, item);
                for (int k = first; k < item.children.size(); k++) {
                    if (item.children.get(k) instanceof BoxElement) {
                        ((BoxElement) item.children.get(k)).top += step * i;
                    }
                }
            }
        } finally {
            session.current = current;
            session.index = index;
        }
        return item;
    }
}
