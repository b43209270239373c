/*
 * A tree node that wraps a DocPanelBase and fills in its children only when first needed. A node
 * built as not loaded gets one empty placeholder child, so the tree draws it as expandable.
 * ensureLoaded replaces that placeholder once with the panel's createChildNodes result and then
 * calls childrenLoaded.
 */
package com.hg.doc.files;

import com.hg.util.HgException;
import com.hg.util.Messages;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * 实现延迟加载
 * 展开节点时，如果未加载就加载子节点
 */
public class LazyTreeNode extends DefaultMutableTreeNode {
	private boolean loaded = false;
	
	public LazyTreeNode(DocPanelBase userObject) {
		this(userObject, false);
	}
	
	public LazyTreeNode(DocPanelBase userObject, boolean loaded) {
		super(userObject);
		if(!loaded){
			add(new DefaultMutableTreeNode());// 占位子节点，使节点可以展开
		}
		//是否载入
		this.loaded = loaded || userObject.title.equals(Messages.get("doc.NotConnect"));
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	public void ensureLoaded() throws HgException {
		if (!loaded) {
			loadChildren();
			// The flag is set only after loadChildren returns, so a failed load is retried on the
			// next call.
			loaded = true;
		}
	}

	public void loadChildren() throws HgException {
		DocPanelBase node = (DocPanelBase) getUserObject();
		
		// Removing the placeholder first keeps it out of the loaded children.
		removeAllChildren();
		ArrayList children = node.createChildNodes();
		for (int i = 0; i < children.size(); i++) {
			add((MutableTreeNode) children.get(i));
		}
		node.childrenLoaded();
	}
	
	public Component getComponent() throws HgException {
		DocPanelBase node = (DocPanelBase) getUserObject();
		return node.getComponent();
	}

	public JToolBar getToolBar() throws HgException {
		DocPanelBase node = (DocPanelBase) getUserObject();
		JToolBar toolBar = node.getToolBar();
		// 将LazyTreeNode上的操作添加到ToolBar
		ArrayList actions = getActions();
		for (int i=0; i<actions.size(); i++)
			toolBar.add((Action)actions.get(i));
		return toolBar;
	}
	
	public ArrayList getActions() {
		return new ArrayList();
	}
}
