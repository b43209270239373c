/*
 * Checks how DocHelper writes binding expressions into element and control attributes, and what
 * getBindingExpression and getDisplayExpression read back. One test covers node paths, scripts and
 * plain text on several element types; another goes through controls, including the merge into an
 * existing decode. A last test checks that a constants tree node reloads the same children.
 */
package com.hg.doc;

import static org.junit.Assert.*;

import com.hg.doc.model.ConstantsNode;
import com.hg.doc.model.DocTreeNode;
import com.hg.doc.model.XmlNode;

import org.junit.Test;

public class DocHelperTest {

    /**
     * XML data holds a/b = 1 and an element h with escaped HTML text; the binding item "it" has a
     * sub-item "first", which ItemData uses.
     */
    private static DocModel model() {
        DocModel m = new DocModel();
        m.data = "<data><a><b>1</b></a><h>&lt;html&gt;x</h></data>";
        BindingItem item = new BindingItem("it");
        item.items.add(new BindingItem("first"));
        m.items.add(item);
        return m;
    }

    @Test
    public void bindingExpressionsOfElements() {
        DocModel m = model();
        TextRunElement run = new TextRunElement(m);
        // An indexed text() path becomes a condition that counts the path without the index or
        // text(), and reads back as ${a/c}.
        DocHelper.bindValue(null, run, "${a/c[2]/text()}");
        assertEquals("${count(a/c)} > 0", run.getAttribute("condition"));
        assertEquals("${a/c}", DocHelper.getBindingExpression(run));
        DocHelper.bindValue(null, run, "${a/b}");
        assertEquals("${bind}", run.getAttribute("condition"));
        // A script reads back with a not-empty test added: {%x%} gives {%x!=''%}.
        DocHelper.bindValue(null, run, "{%x%}");
        assertEquals("{%x!=''%}", DocHelper.getBindingExpression(run));

        ItemData data = new ItemData(m);
        data.setAttribute("item", "it");
        // With item "it" set, the expression goes into the attribute of its sub-item "first".
        DocHelper.bindValue(null, data, "${a}");
        assertEquals("${a}", data.getAttribute("first"));
        assertEquals("${a}", DocHelper.getBindingExpression(data));

        TextElement text = new TextElement(m);
        DocHelper.bindValue(null, text, "${a/b}");
        assertEquals("${a/b}", DocHelper.getDisplayExpression(text));
        // Plain text is not an expression, so the element has no binding left.
        DocHelper.bindValue(null, text, "plain");
        assertEquals("", DocHelper.getBindingExpression(text));

        ImportElement imp = new ImportElement(m);
        imp.path = "a/b";
        assertEquals("${a/b}", DocHelper.getBindingExpression(imp));
        // An import's path reads back as a node expression unless its type is button.
        imp.setAttribute("type", "button");
        assertEquals("", DocHelper.getBindingExpression(imp));
    }

    @Test
    public void bindingControls() {
        DocModel m = model();
        TextElement text = new TextElement(m);
        DocHelper.bindControlValue(null, new TextControl(null, text), "${h}");
        assertEquals("${h}", text.getAttribute("text"));
        // Bound to h, whose data holds escaped HTML, the text element also gets the language html.
        assertEquals("html", text.getAttribute("language"));
        TextRunElement run = new TextRunElement(m);
        DocHelper.bindControlValue(null, new ConditionControl(null, run), "{%y%}");
        assertEquals("{%length(y)%} > 0", run.getAttribute("condition"));

        // only a node expression goes into an existing decode; a script replaces it
        DataElement data = new DataElement(m);
        data.setAttribute("data", "{%decode(${old},1,'y')%}");
        DocHelper.bindControlValue(null, new DataControl(null, data), "${new}");
        assertEquals("{%decode(${new},1,'y')%}", data.getAttribute("data"));
        assertEquals("${new}", DocHelper.getDisplayExpression(data));
        DocHelper.bindControlValue(null, new DataControl(null, data), "{%f()%}");
        assertEquals("{%f()%}", DocHelper.getBindingExpression(data));
    }

    /** A node of the constants tree lists its own children each time it is expanded. */
    @Test
    public void constantsReloadTheirOwnChildren() throws Exception {
        // The first child of a fresh constants node is loaded twice; after each load, its first
        // child's value must match.
        DocTreeNode functions = (DocTreeNode) new ConstantsNode().getChildren().get(0);
        functions.loadChildren();
        Object first = ((DocTreeNode) functions.getChildAt(0)).getUserObject();
        functions.loadChildren();
        assertEquals(((XmlNode) first).value, ((XmlNode) ((DocTreeNode) functions.getChildAt(0)).getUserObject()).value);
    }
}
