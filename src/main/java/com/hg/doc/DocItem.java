/*
 * Holds one node of a document template tree: a generated or given name, a map of attribute
 * strings with a tracked subset of dynamic expressions, and an ordered list of child nodes.
 * buildChild turns a template node into a data node. It copies the node into a fresh model from
 * RowFactory, evaluates each attribute in the SQL session, then recurses through buildChildren.
 * For each built child, buildChildren uses the child's type and placement to decide whether it is
 * added whole, spliced into its parent, wrapped for measuring or split into groups.
 * evaluateDynamic re-evaluates dynamic expressions against the current model, and copyTree copies
 * a whole tree into another model.
 */
package com.hg.doc;

import com.hg.sql.SqlSession;
import com.hg.util.HgException;
import com.hg.util.QueryUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DocItem implements Cloneable {
    /** Counter to generate unique values */
    private static int idCounter = 0;
    public static final String TEXT_TYPE = "TEXT";

    /**
     * Model for this node; setContext pushes a new one down to every descendant so the whole
     * subtree shares it.
     */
    public DocModel context;
    public String elementName;
    /**
     * Order matters: buildChildren builds children in this order and findByName returns the first
     * match in it.
     */
    public ArrayList children = new ArrayList(); // of type DocItem
    public String kind;
    /**
     * Attribute strings keyed by name; putAttributes stores only values ExprEvaluator.hasValue
     * accepts, and getAttributes lays them over the element name.
     */
    protected HashMap attributes = new HashMap();
    /**
     * Subset of attributes whose values ExprEvaluator.isDynamic accepts; evaluateDynamic reads its
     * expressions from here, so they must survive each evaluation.
     */
    protected HashMap dynamicAttributes = new HashMap();
    protected DocItem parent;
    /** Evaluated attributes, used by lookupValue */
    protected HashMap evalContext;

    /**
     * Synchronized because idCounter is shared by every item in the process; without it two
     * threads could read the same value and produce duplicate names.
     */
    private static synchronized int nextId() {
        return idCounter++;
    }

    @Override
    public Object clone() {
        // The copy is a plain DocItem with the same model and attributes, including the name from
        // getAttributes; children are not copied, unlike in copyTree.
        return new DocItem(context, getAttributes());
    }

    public DocItem(DocModel content) {
        context = content;
        assignName();
    }

    public DocItem(DocModel content, HashMap attrs) {
        this(content);
        // Attributes are applied after assignName, so a "name" entry in attrs is passed to
        // putAttributes after the generated name is set and takes its place.
        putAttributes(attrs);
    }

    protected void assignName() {
        // Names are x followed by the counter, which starts at 0, so the third call to nextId
        // yields x2.
        elementName = new StringBuffer()
                            .append("x")
                            .append(nextId())
                            .toString();
    }

    public void setContext(DocModel context) {
        this.context = context;

        // Recursion reaches every descendant, so the whole subtree refers to the same model
        // afterwards.
        for (int i = 0; i < children.size(); i++) {
            ((DocItem) children.get(i)).setContext(context);
        }
    }

    /**
     * Recursively creates the tree of data elements, with all expressions
     * resolved.
     *
     * @param session the database session
     * @return the item's data
     */
    public DocItem buildChild(SqlSession session) throws HgException {
        // The copy gets a fresh model from RowFactory for this session rather than the template's
        // model; createCopy lets subclasses return their own type.
        DocItem item = createCopy(RowFactory.createModel(session));

        // Attributes are resolved before the children are built, and this step also refills this
        // template's evalContext, which lookupValue reads.
        resolveAttributes(session, item);

        buildChildren(session, item);

        return item;
    }

    /**
     * Evaluates the dynamic attribute expressions against the current context.
     */
    public void evaluateDynamic() {
        if (dynamicAttributes.size() > 0) {
            // Results are collected first and applied after the loop because putAttributes removes
            // keys from dynamicAttributes, and removing from the map whose keySet is being
            // iterated would throw ConcurrentModificationException.
            HashMap changedValues = new HashMap();

            Set<String> keys = dynamicAttributes.keySet();
            for (String key : keys) {
                String exp = (String) dynamicAttributes.get(key);
                // Only expressions containing "$[" are evaluated; other dynamic entries keep their
                // stored value.
                if (exp.indexOf("$[") >= 0) {
                    if (key.equals("param")) {
                        // Special processing for bindings
                        HashMap paramSpecs = new HashMap();
                        HashMap values = new HashMap();
                        // The param value holds several bindings: parseParams splits it into
                        // name-to-expression pairs, each expression is evaluated on its own, and
                        // formatParams joins the results back into one string.
                        ItemData.parseParams(paramSpecs, exp);

                        for (String paramKey : (Set<String>) paramSpecs.keySet()) {
                            values.put(paramKey,
                                    ExprEvaluator.evaluateInModel(
                                            (String) paramSpecs.get(paramKey),
                                            context));
                        }

                        changedValues.put(key, BindingItem.formatParams(values));

                    } else {
                        changedValues.put(key, ExprEvaluator.evaluateInModel(exp, context));
                    }
                }
            }

            // putAttributes drops keys whose evaluated value is no longer dynamic, so the
            // expression map is saved and restored; without this a second evaluateDynamic call
            // would have nothing left to evaluate.
            HashMap originalDynAtts = (HashMap) dynamicAttributes.clone();
            putAttributes(changedValues);
            dynamicAttributes = originalDynAtts;
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     *
     * @param attName the attribute name
     */
    protected void onFieldChange(String attName) {
    }

    /**
     * Used when building a tree
     */
    protected DocItem createCopy(DocModel content) {
        return new DocItem(content, getAttributes());
    }

    /**
     * Builds each child of this template and attaches the result to item, the data node built from
     * this template. A BoxElement child is skipped when isIncluded reports false for the session,
     * and a null build result is skipped. For the rest, the first matching case on the source's
     * type decides whether the result is added whole, has its children spliced into item through
     * addContentChildren, is wrapped by measureCopy, or is split by splitGroups.
     */
    public void buildChildren(SqlSession session,
            DocItem item) throws HgException {
        for (int i = 0; i < children.size(); i++) {
            DocItem mySource = (DocItem) children.get(i);
            if (!(mySource instanceof BoxElement)
                    || ((BoxElement) mySource).isIncluded(session)) {

                DocItem o = mySource.buildChild(session);

                if (o != null) {
                    // An autoout box is dissolved when its content outgrows it: its children go
                    // straight into item, and continue skips the type cases below.
                    if (o instanceof BoxElement
                            && ((BoxElement) o).sizeMode.equals("autoout")) {

                        BoxElement boxElement = (BoxElement) o;
                        Point boxSize = boxElement.getBoxExtent();
                        Point contentSize = boxElement.getContentExtent();
                        // Either direction is enough: a 100 by 50 box with 120 by 40 content is
                        // dissolved, while 80 by 40 content keeps the box and falls through to the
                        // type cases.
                        if ((contentSize.x > boxSize.x || contentSize.y > boxSize.y)) {
                            addContentChildren(item, boxElement);
                            continue;
                        }
                    }

                        // Sections are added whole, whatever their placement.
                        if (mySource instanceof SectionElement) {
                            item.children.add(o);
                        } else if (mySource instanceof ContentElement
                                && !(o instanceof PlainElement)
                                && (this instanceof BoxElement
                                || this instanceof ListGroup)) {

                            // Reached only for a content element whose result isn't a PlainElement
                            // while this template is a box or list group. The result itself is
                            // dropped, and each of its children, cast to BoxElement, is either
                            // spliced in under placement content or moved into item shifted by the
                            // source's position.
                            BoxElement sourceBox = (BoxElement) mySource;
                            // Move the children up by the group's placement
                            // and remove the group
                            for (int k = 0; k < o.children.size(); k++) {
                                BoxElement child =
                                        (BoxElement) o.children.get(k);

                                if (mySource instanceof ContentElement
                                        && ((ContentElement) mySource)
                                            .placement.equals("content")) {

                                    addContentChildren(item,
                                            child);

                                } else {
                                    // Children keep their place relative to the dropped group: a
                                    // child at left 5 inside a group at left 20 ends at left 25.
                                    child.left +=
                                            sourceBox.left;
                                    child.top +=
                                            sourceBox.top;

                                    item.children.add(child);
                                }
                            }

                            // Relayout runs once, after all children have moved, and only when
                            // this template is a box, since item is then cast to BoxElement.
                            if (this instanceof BoxElement) {
                                ((BoxElement) item).relayout();
                            }
                        } else if (context.inlineImports
                                && o instanceof ImportElement) {
                            // The format is read before resolve replaces o, because o may no
                            // longer be an ImportElement afterwards.
                            boolean addChildren =
                                    ((ImportElement) o).format.equals("xdoc")
                                    || ((ImportElement) o)
                                        .format.equals("html");
                            // The third argument tells resolve whether the import lands inside a
                            // box.
                            o = ImportElement.resolve(
                                    context, (ImportElement) o,
                                    item instanceof BoxElement);

                            // A list group result, and an xdoc or html import that didn't become
                            // plain text, contribute only their children; a string result is added
                            // only when its text isn't empty, so an empty import adds nothing.
                            if (o instanceof ListGroup) {
                                item.children.addAll(o.children);
                            } else if (addChildren
                                    && !(o instanceof StringElement)) {
                                // insert the imported elements directly but not
                                // simple text
                                item.children.addAll(o.children);
                            } else if (o instanceof StringElement) {
                                if (((StringElement) o).text.length() > 0) {
                                    item.children.add(o);
                                }
                            } else {
                                item.children.add(o);
                            }
                        } else if (mySource instanceof ItemData) {
                            ItemData itemData = (ItemData) mySource;

                            // Content or text placement splices the built box's children into
                            // item, group or gshape placement adds an AutoSizeBox holding the
                            // measured box serialized, and any other placement adds the result as
                            // is.
                            if (isContentType(itemData.placement)) {
                                // resolve content elements
                                addContentChildren(item, (BoxElement) o);
                            } else if (itemData.placement.equals("group")
                                    || itemData.placement.equals("gshape")) {
                                item.children.add(measureCopy((BoxElement) o));
                            } else {
                                item.children.add(o);
                            }
                        } else if (mySource instanceof BlockElement) {
                            BlockElement blockElement =
                                    (BlockElement) mySource;

                            // Same placement rules as for ItemData.
                            if (isContentType(blockElement.placement)) {
                                // resolve content elements
                                addContentChildren(item, (BoxElement) o);
                            } else if (blockElement.placement.equals("group")
                                    || blockElement.placement.equals("gshape")) {
                                item.children.add(measureCopy((BoxElement) o));
                            } else {
                                item.children.add(o);
                            }
                        } else if (mySource instanceof ItemElement) {
                            ItemElement itemElement =
                                    (ItemElement) mySource;

                            // Same placement rules as for ItemData.
                            if (isContentType(itemElement.placement)) {
                                // resolve content elements
                                addContentChildren(item, (BoxElement) o);
                            } else if (itemElement.placement.equals("group")
                                    || itemElement.placement.equals("gshape")) {
                                item.children.add(measureCopy((BoxElement) o));
                            } else {
                                item.children.add(o);
                            }
                        } else if (mySource instanceof TextRunElement) {
                            TextRunElement textRun =
                                    (TextRunElement) mySource;

                            // Text runs have no group case: content or text placement splices, and
                            // anything else is added whole.
                            if (isContentType(textRun.placement)) {
                                // resolve content elements
                                addContentChildren(item, (BoxElement) o);
                            } else {
                                item.children.add(o);
                            }
                        } else if (mySource instanceof ListGroup) {
                            // A built list group may become several groups in item; see
                            // splitGroups.
                            splitGroups(item.children, (ListGroup) o);
                        } else if (mySource instanceof RectElement) {
                            RectElement rect = (RectElement) o;

                            // prepare runs before placement is read from the built rect; a
                            // placement other than rect or content adds nothing to item.
                            rect.prepare();
                            if (rect.placement.equals("rect")) {
                                item.children.add(o);
                            } else if (rect.placement.equals("content")) {
                                addContentChildren(item,
                                        rect);
                            }
                        } else if (mySource instanceof FrameElement) {
                            FrameElement frame = (FrameElement) mySource;

                            // A result that isn't a box can't be spliced, so it is added whole
                            // whatever the placement; a box whose placement is neither rect nor
                            // content adds nothing.
                            if (frame.placement.equals("rect")
                                    || !(o instanceof BoxElement)) {
                                item.children.add(o);

                            } else if (frame.placement.equals("content")) {
                                addContentChildren(item,
                                        (BoxElement) o);
                            }
                        } else {
                            // Any other child type is added as built.
                            item.children.add(o);
                        }
                }
            }
        }
    }

    /**
     * Wraps a BoxElement in an AutoSizeBox, after laying the source out
     * in autosize mode.
     *
     * @param source source BoxElement
     * @return the new AutoSizeBox
     */
    public static AutoSizeBox measureCopy(BoxElement source) {
        // The wrapper takes the attributes before the relayout, so only its serialized content
        // reflects the autosize layout.
        AutoSizeBox wrapper = new AutoSizeBox(source.context, source.
                getAttributes());
        // The source is laid out once in autosize mode so its serialized form has its measured
        // size; afterwards sizeMode is set to normal whatever it was before, and the source keeps
        // the relayout's changes.
        source.sizeMode = "autosize";
        source.relayout();
        source.sizeMode = "normal";
        wrapper.content = Serializer.serialize(source);

        return wrapper;
    }

    /**
     * Tests if the placement string represents a "content" or "text" placement.
     */
    private static boolean isContentType(String placement) {
        return placement.equals("content") || placement.equals("text");
    }

    /**
     * Appends box's children to item. When this template is a ListGroup with more than one child,
     * box children A, G1 holding x and y, and G2 give item A, x, y, G2; otherwise every child of
     * box is appended as it is.
     */
    private void addContentChildren(DocItem item, BoxElement box) {
        if (this instanceof ListGroup
                && children.size() > 1) {
            // only the first nested ListGroup is flattened

            boolean splitGroups = true;
            for (int i = 0; i < box.children.size(); i++) {
                DocItem child = (DocItem) box.children.get(i);
                if (splitGroups && child instanceof ListGroup) {
                    item.children.addAll(child.children);
                    splitGroups = false;
                } else {
                    item.children.add(child);
                }
            }
        } else {
            item.children.addAll(box.children);
        }
    }

    /**
     * Adds o to destination whole unless one of its children is a ListGroup. In that case nested
     * groups are added directly, and each run of other children between them is wrapped in a new
     * ListGroup built from o's attributes. Children a, b, G1, c, G2 become a new group holding a
     * and b, then G1, a new group holding c, then G2; o itself is not added.
     */
    private static void splitGroups(ArrayList destination, ListGroup o) {
        boolean hasGroups = false;
        for (int i = 0; i < o.children.size(); i++) {
            if (o.children.get(i) instanceof ListGroup) {
                hasGroups = true;
                break;
            }
        }

        // other children between nested groups are collected into new groups
        if (hasGroups) {
            HashMap atts = o.getAttributes();
            ListGroup current = null;
            for (int i = 0; i < o.children.size(); i++) {
                if (o.children.get(i) instanceof ListGroup) {
                    // A nested group closes the current run, so children before and after it end
                    // up in separate groups.
                    if (current != null) {
                        destination.add(current);
                        current = null;
                    }
                    destination.add(o.children.get(i));
                } else {
                    if (current == null) {
                        current = new ListGroup(o.context, atts);
                    }
                    current.children.add(o.children.get(i));
                }
            }
            // Children after the last nested group form a final run.
            if (current != null) {
                destination.add(current);
            }
        } else {
            destination.add(o);
        }
    }

    /**
     * Evaluates every attribute of item in the session and stores the results on item, then
     * rebuilds this template's evalContext from its own attributes overlaid with the resolved
     * values, so resolved values win on shared keys.
     */
    protected void resolveAttributes(SqlSession session,
            DocItem item) throws HgException {
        // A clone is needed because newAttr is later handed to item.putAttributes, which may
        // remove keys from item.attributes; iterating that same map while it loses keys would
        // throw ConcurrentModificationException.
        HashMap newAttr = (HashMap) item.attributes.clone();

        Set<String> keys = newAttr.keySet();
        // Putting results under existing keys doesn't change the map's structure, so writing into
        // newAttr during this iteration is allowed.
        for (String key : keys) {
            String exp = (String) newAttr.get(key);
            if (key.equals("param")) {
                // Special processing for bindings
                HashMap paramSpecs = new HashMap();
                HashMap values = new HashMap();
                ItemData.parseParams(paramSpecs, exp);

                for (String paramKey : (Set<String>) paramSpecs.keySet()) {
                    values.put(paramKey, ExprEvaluator.evaluateInSession(session,
                            (String) paramSpecs.get(paramKey)));
                }

                newAttr.put(key, BindingItem.formatParams(values));
            } else {
                newAttr.put(key, ExprEvaluator.evaluateInSession(session, exp));
            }
        }
        item.putAttributes(newAttr);

        // Clearing drops the values of the previous build, so evalContext holds only this build's
        // values.
        if (evalContext == null) {
            evalContext = new HashMap();
        } else {
            evalContext.clear();
        }
        evalContext.putAll(getAttributes());
        evalContext.putAll(newAttr);
    }

    /**
     * Sets a single attribute.
     *
     * @param name attribute name
     * @param value attribute value
     */
    public void setAttribute(String name, Object value) {
        // Goes through putAttributes, so a value ExprEvaluator.hasValue rejects removes the
        // attribute and a dynamic one is tracked.
        HashMap map = new HashMap();
        map.put(name, value);
        putAttributes(map);
    }

    /**
     * Gets the attributes of this item.
     *
     * @return the attributes as a new HashMap instance
     */
    public HashMap getAttributes() {
        // The name goes in first, so a "name" entry kept in attributes overrides elementName in
        // the result. Callers get a new map and can change it without touching this item's
        // attributes.
        HashMap map = new HashMap();
        map.put("name", elementName);
        map.putAll(attributes);

        return map;
    }

    /**
     * Adds the specified attributes to this item
     *
     * @param newAtts the attributes to add
     */
    public void putAttributes(HashMap newAtts) {
        String value;

        Set<String> keys = newAtts.keySet();
        for (String key : keys) {
            // Each value is read as a string through QueryUtil.getString with an empty default.
            value = QueryUtil.getString(newAtts, key, "");

            // A value hasValue rejects deletes the key from both maps. An accepted value is
            // stored, then added to or removed from dynamicAttributes depending on isDynamic,
            // which keeps dynamicAttributes a subset of attributes.
            if (ExprEvaluator.hasValue(value)) {
                attributes.put(key, value);

                if (ExprEvaluator.isDynamic(value)) {
                    dynamicAttributes.put(key, value);
                } else {
                    dynamicAttributes.remove(key);
                }
            } else {
                attributes.remove(key);
                dynamicAttributes.remove(key);
            }
        }

        // A name entry also renames the item; without one elementName is passed as the default.
        elementName = QueryUtil.getString(newAtts, "name", elementName);
    }

    /**
     * To be overridden by subclasses
     */
    public void onNameChanged(String oldName) {
    }

    /**
     * Finds and returns a DocItem by name, ignoring case.
     *
     * @param name the name of the element to search for
     * @return the element or null if not found
     */
    public DocItem findByName(String name) {
        DocItem result = null;

        // Depth-first, checking this item before its children and the children in list order, so
        // among duplicate names the first one met in that order is returned.
        if (!elementName.equalsIgnoreCase(name)) {
            for (int i = 0; i < children.size(); i++) {
                DocItem item = (DocItem) children.get(i);
                result = item.findByName(name);

                if (result != null) {
                    break;
                }
            }
        } else {
            result = this;
        }
        return result;
    }

    public Object resolveValue(SqlSession session,
            String exp) {
        // Returns the element name whatever session and exp are.
        return toString();
    }

    public Object getAttribute(String name) {
        // Reads through getAttributes, so "name" yields the element name unless attributes holds
        // its own "name" entry.
        return getAttributes().get(name);
    }

    /**
     * Returns an attribute value by name or the default if the value is not set.
     *
     * @param name the name
     * @param defaultValue the default
     * @return value or default
     */
    protected Object getAttributeOr(String name, Object defaultValue) {
        Map map = getAttributes();
        // The key is looked up through QueryUtil.findKey, and a null value gives the default.
        Object value = map.get(QueryUtil.findKey(map, name));

        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return elementName;
    }

    /**
     * Copies a whole tree into context, unlike clone, which drops children. Each node's class
     * needs a public constructor taking exactly context's runtime class and HashMap, since
     * getConstructor matches parameter types exactly. A constructor declared with a superclass of
     * context's class isn't found. Any failure, including that, is wrapped in HgException.
     */
    public static DocItem copyTree(DocModel context, DocItem source) throws HgException {
        try {
            DocItem result = source.getClass().getConstructor(new Class[]{
                        context.getClass(),
                        HashMap.class}).
                    newInstance(new Object[]{context, source.getAttributes()});

            // Each child is copied recursively into the same context, keeping child order.
            for (int i = 0; i < source.children.size(); i++) {
                result.children.add(
                        copyTree(context,
                        (DocItem) source.children.get(i)));
            }

            return result;

        } catch (Exception ex) {
            throw new HgException(ex);
        }
    }

    /**
     * Resolves the specified key from the DocItem's evaluated attributes or,
     * if that fails, from its attributes
     *
     * @param key the key
     * @return the resolved value
     */
    protected Object lookupValue(String key) {
        try {
            // Before resolveAttributes has run, evalContext is null; the call then throws, and the
            // catch falls back to getAttribute.
            return evalContext.get(QueryUtil.findKey(evalContext, key));
        } catch (Exception e) {
            return getAttribute(key);
        }
    }
}
