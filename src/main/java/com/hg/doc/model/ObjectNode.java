/*
 * A tree node for one report control that builds its subtree on demand. getChildren first adds an
 * attribute group from the property panel. Data, auto-height, repeater and static controls also
 * get a field group with the i aggregate. Except for static controls, that group gets one
 * aggregate per field of a row set fetched through a new SQL session. Last come child objects, or
 * for auto-height controls a group of rows.
 */
package com.hg.doc.model;

import com.hg.data.Field;
import com.hg.data.RowSet;
import com.hg.doc.AutoHeightControl;
import com.hg.doc.ControlBoard;
import com.hg.doc.DataBinder;
import com.hg.doc.DataControl;
import com.hg.doc.DocBuilder;
import com.hg.doc.DocControl;
import com.hg.doc.ExprBuilder;
import com.hg.doc.ExprEvaluator;
import com.hg.doc.RepeaterControl;
import com.hg.doc.StaticControl;
import com.hg.sql.SqlSession;
import com.hg.swing.Dialogs;
import com.hg.util.HgException;
import com.hg.util.Messages;

import java.util.ArrayList;

/**
 * 报表对象
 */
public class ObjectNode extends DocNode {
	public DocControl control;
	public ObjectNode(DocBuilder context, DocControl control) {
		super(context, control.getName());
		this.control = control;
	}

	public ArrayList getChildren() throws HgException {
		ArrayList children = new ArrayList();
		
		ArrayList attributeList = new ArrayList();
		children.add(new DocTreeNode(new GroupNode(Messages.get("doc.Attribute"), attributeList)));
		ArrayList props = context.propertyPanel.getAttributeList(control);
		for(int i=0; i<props.size(); i++){
			String[] prop = (String[])props.get(i);
			// prop[0] is the attribute key passed to ExprBuilder, and prop[1] is the label shown.
			attributeList.add(new DocTreeNode(new ExprItem(prop[1], ExprBuilder.attributeExpression(context, control.getName(), prop[0]))));
 		}
		
		// 只有动态控件才能计算聚合公式
		if (control instanceof DataControl || control instanceof AutoHeightControl || control instanceof RepeaterControl || control instanceof StaticControl) {
			ArrayList aggregates = new ArrayList();
			children.add(new DocTreeNode(new GroupNode(Messages.get("doc.Field"), aggregates)));
			aggregates.add(new DocTreeNode(new AggregateNode(context, Messages.get("doc.a.i"), control.getName(), "i")));
			
			// 此类控件不提取字段
			if (!(control instanceof StaticControl))
				try {
					RowSet rowSet = null;
					// The session is opened for each call and closed in finally, so every
					// expansion runs the control's query again after the data tab is bound to it.
					SqlSession conn = ExprEvaluator.createSession(control.getDataSource());
					try {
						DataBinder.bind(context.dataTab, conn);
						if (control instanceof DataControl)
							rowSet = ((DataControl)control).loadRowSet(conn);
						else if (control instanceof AutoHeightControl)
							rowSet = ((AutoHeightControl)control).fetchRowSet(conn);
						
						if (rowSet != null) {
							// 提取XML字段
							if (rowSet.size() > 0 && rowSet.fieldSize() == 1 && rowSet.fieldAt(0).name.equals("$XPATH")) {
								String xmlField = (String)rowSet.getCellValue(0, 0);
								ArrayList fields = context.dataTab.parseXmlFields(xmlField);
								for (int i=0; i<fields.size(); i++) {
									Field fld = (Field)fields.get(i);
									// 属性直接添加
									if(fld.name.startsWith("__xpath__@"))
										aggregates.add(new DocTreeNode(new AggregateNode(context, 
												fld.name.substring(10), control.getName(), fld.name,true)));
									else
										aggregates.add(new DocTreeNode(new AggregateNode(context, 
												fld.name.substring(9), control.getName(), fld.name,true)));
								}
							} else
								for (int i=0; i<rowSet.fieldSize(); i++) {
									Field fld = rowSet.fieldAt(i);
									aggregates.add(new DocTreeNode(new AggregateNode(context, fld.name, control.getName(), fld.name)));
								}
						}
					}
					finally {
						try {
							conn.close();
						} catch (Exception e) {}
					}
				} catch (Exception ex) {
					Dialogs.show(ex);
				}
		}
		
		if (!(control instanceof AutoHeightControl)) {
			// The group appears when childControls or attachments is non-empty. Its entries come
			// from childControls and from the DocControl items on the boards.
			if (control.childControls.size() + control.attachments.size() > 0) {
				ArrayList childList = new ArrayList();
				children.add(new DocTreeNode(new GroupNode(Messages.get("doc.ChildObject"), childList)));
				for (int i=0; i<control.childControls.size(); i++) {
					DocControl child = (DocControl)control.childControls.get(i);
					childList.add(new DocTreeNode(new ObjectNode(context, child)));
				}
				for (int i=0; i<control.boards.size(); i++) {
					ControlBoard board = (ControlBoard)control.boards.get(i);
					for (int k=0; k<board.items.size(); k++) {
						Object child = board.items.get(k);
						if (child instanceof DocControl)
							childList.add(new DocTreeNode(new ObjectNode(context, (DocControl)child)));
					}
				}
			}
		}
		
		if (control instanceof AutoHeightControl) {
			AutoHeightControl auto = (AutoHeightControl)control;
			ArrayList rows = new ArrayList();
			children.add(new DocTreeNode(new GroupNode(Messages.get("doc.Row"), rows)));
			// Each rowDefs index gives one RowNode, named by rowNames at the same index.
			for (int i=0; i<auto.rowDefs.length; i++)
				rows.add(new DocTreeNode(new RowNode(context, i, auto.rowNames[i])));
		}
		
		return children;
	}
}
