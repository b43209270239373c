/*
 * The drag source for the variable tree. It turns the selected nodes into a MultiTransferable that
 * carries a custom flavor and plain text. Each node contributes its expression to the text, or its
 * label when it has no expression.
 */
package com.hg.doc.model;

import com.hg.doc.DocHelper;
import com.hg.swing.MultiTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * 树节点拖拽处理类
 */
class NodeTransferHandler extends TransferHandler {
	private VariablePanel owner;
	
	public NodeTransferHandler(VariablePanel owner) {
		this.owner = owner;
	}
	
	protected Transferable createTransferable(JComponent comp) {
		TreePath[] paths = ((VariableTree)comp).getSelectionPaths();
		if (paths == null)
			return null;
		String[] map = new String[paths.length];
		StringBuffer nodesText = new StringBuffer();
		String fieldName = null;
		// When the owner's mode is -6, only the first selected node is used, and it is offered
		// under DocHelper.bindFlavor instead of a mapping array.
		boolean isBindExpress = owner.getMode() == -6;
		for (int i=0; i<paths.length; i++) {  
			// 获取树节点对象
			DocNode node = (DocNode)((DocTreeNode)paths[i].getLastPathComponent()).getUserObject();
			// 获取表达式，如果没有表达式，则直接返回字段名
			String expr = node.getExpression();
			if (expr == null)
				expr = node.toString();
			nodesText.append(expr);
			
			if (isBindExpress) {
				fieldName = expr;
				break;
			}
				
			// 获取字段与表达式之间的映射
			map[i] = owner.getMapping(node);
		}
		
		if (isBindExpress)
			return new MultiTransferable(
				new Object[]{fieldName, nodesText.toString()},
				new DataFlavor[]{DocHelper.bindFlavor, DataFlavor.stringFlavor}
			);
		else 
			return new MultiTransferable(
				new Object[]{map, nodesText.toString()},
				new DataFlavor[]{DocHelper.varTreeFlavor, DataFlavor.stringFlavor}
			);
	}
	
	public int getSourceActions(JComponent comp) {
		return COPY_OR_MOVE;
	}
}
