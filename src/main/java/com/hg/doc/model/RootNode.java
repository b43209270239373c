package com.hg.doc.model;

import com.hg.doc.BoxElement;
import com.hg.doc.ConfirmOverlay;
import com.hg.doc.ControlRef;
import com.hg.doc.DocBuilder;
import com.hg.doc.DocControl;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 变量树的根：元数据、预设定标签、当前页面上的每个控件及其引用
 */
public class RootNode extends DocNode {
	public RootNode(DocBuilder context) {
		super(context, Messages.get("doc.Variable"));
	}

	public ArrayList getChildren() throws HgException {
		ArrayList children = new ArrayList();
		children.add(new DocTreeNode(new MetaNode(context)));
		children.add(new DocTreeNode(new ConstantsNode()));
		if (context != null && context.getCurrentPage() != null) {
			ArrayList controls = new ArrayList();
			HashSet names = new HashSet();
			collectControls(context.getCurrentPage(), controls, names, true);
			for (int i=0; i<controls.size(); i++)
				children.add(new DocTreeNode(new ObjectNode(context, (DocControl)controls.get(i))));
			// Named elements without a control on the page (e.g. in the table view) are listed as
			// references.
			List elements = context.getCurrentPage().getModel().getElements();
			for (int i=0; i<elements.size(); i++) {
				BoxElement e = (BoxElement)elements.get(i);
				if (e.elementName != null && names.add(e.elementName))
					children.add(new DocTreeNode(new ReferenceNode(context, new ControlRef(e.elementName, e))));
			}
		}
		return children;
	}

	/**
	 * Top-level controls in component order go to controls (nested ones are listed by their
	 * ObjectNode); the names of all controls go to names. Edit overlays are skipped.
	 */
	static void collectControls(Container parent, ArrayList controls, HashSet names, boolean top) {
		Component[] comps = parent.getComponents();
		for (int i=0; i<comps.length; i++) {
			boolean control = comps[i] instanceof DocControl && !(comps[i] instanceof ConfirmOverlay)
					&& comps[i].getName() != null;
			if (control) {
				names.add(comps[i].getName());
				if (top)
					controls.add(comps[i]);
			}
			if (comps[i] instanceof Container)
				collectControls((Container)comps[i], controls, names, top && !control);
		}
	}
}
