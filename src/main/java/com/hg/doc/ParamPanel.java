/*
 * Edits a document's parameters as a two-column table of names and values kept in two parallel
 * lists. setDocument loads them from the model's "param" property, sorted by name, without marking
 * the model changed. Every later change, whether from the toolbar, a cell edit or addParam, goes
 * through store. store writes the whole list back as "param" (or removes it when empty), marks the
 * model modified and refreshes the titles of the enclosing DocBuilder. Names stay unique: put
 * replaces the value of a known name, and cell edits refuse duplicates.
 */
package com.hg.doc;

import com.hg.doc.files.EditPopupMenu;
import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * 文档参数面板：参数名和值，保存在文档属性"param"中(格式同数据项的param)。
 */
public class ParamPanel extends JPanel {
  private DocModel model;
  /**
   * Parameter names; entry i pairs with entry i of values, so both lists must always be changed
   * together.
   */
  private ArrayList names=new ArrayList();
  private ArrayList values=new ArrayList();
  private ParamTableModel tableModel=new ParamTableModel();
  private JTable table=new JTable(tableModel);

  public ParamPanel() {
    super(new BorderLayout());
    JTextField field=new JTextField();
    EditPopupMenu.install(field);
    table.setDefaultEditor(Object.class,new DefaultCellEditor(field));
    JToolBar bar=new JToolBar();
    bar.setFloatable(false);
    bar.setRollover(true);
    JButton add=new JButton(Resource.getIcon("add"));
    add.setToolTipText(Messages.get("swing.Add"));
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String name=null;
        // Picks the first free name "pN", counting from the row count plus one; e.g. names p1 and
        // p3 try p3, which is taken, then settle on p4.
        for(int n=names.size()+1;name==null||names.contains(name);n++)
          name="p"+n;
        put(name,"");
      }
    });
    bar.add(add);
    JButton del=new JButton(Resource.getIcon("delete"));
    del.setToolTipText(Messages.get("swing.Delete"));
    del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The selection is read before the pending edit is committed, because committing stores
        // and fires a table data change, which clears the JTable's selection.
        int[] rows=table.getSelectedRows();
        if(table.isEditing())
          table.getCellEditor().stopCellEditing();
        // Removes from the last selected row down so the remaining indices stay valid; e.g. rows 1
        // and 3 remove 3 first, then 1.
        for(int i=rows.length-1;i>=0;i--) {
          names.remove(rows[i]);
          values.remove(rows[i]);
        }
        store();
      }
    });
    bar.add(del);
    add(bar,BorderLayout.NORTH);
    add(new JScrollPane(table),BorderLayout.CENTER);
  }

  /**
   * Adds the parameters of a data item (a Map, or its "param" text); a known name gets the new
   * value.
   */
  public void addParam(Object param) {
    HashMap map=new HashMap();
    if(param instanceof Map)
      map.putAll((Map)param);
    else if(param!=null)
      ItemData.parseParams(map,param.toString());
    // The TreeMap appends new names in name order; each put stores, so the document is marked
    // modified.
    for(Iterator i=new TreeMap(map).entrySet().iterator();i.hasNext();) {
      Map.Entry e=(Map.Entry)i.next();
      put(e.getKey().toString(),e.getValue()==null?"":e.getValue().toString());
    }
  }

  public void setDocument(DocModel model) {
    this.model=model;
    names.clear();
    values.clear();
    // Parsed into a sorted map so rows appear by name; nothing is stored here, so opening a
    // document does not mark it modified.
    Object param=model==null?null:model.properties.get("param");
    if(param!=null) {
      HashMap map=new HashMap();
      ItemData.parseParams(map,param.toString());
      for(Iterator i=new TreeMap(map).entrySet().iterator();i.hasNext();) {
        Map.Entry e=(Map.Entry)i.next();
        names.add(e.getKey().toString());
        values.add(e.getValue()==null?"":e.getValue().toString());
      }
    }
    tableModel.fireTableDataChanged();
  }

  /**
   * 参数名到值。
   */
  public HashMap getParams() {
    HashMap map=new HashMap();
    for(int i=0;i<names.size();i++)
      map.put(names.get(i),values.get(i));
    return map;
  }

  private void put(String name,String value) {
    // A known name keeps its row and only its value changes.
    int i=names.indexOf(name);
    if(i<0) {
      names.add(name);
      values.add(value);
    }
    else
      values.set(i,value);
    store();
  }

  /**
   * Writes the parameters back to the document.
   */
  private void store() {
    tableModel.fireTableDataChanged();
    if(model!=null) {
      if(names.size()>0)
        model.properties.put("param",BindingItem.formatParams(getParams()));
      else
        model.properties.remove("param");
      model.modified=true;
      DocBuilder builder=(DocBuilder)SwingUtilities.getAncestorOfClass(DocBuilder.class,this);
      if(builder!=null)
        builder.updateTitles();
    }
  }

  class ParamTableModel extends AbstractTableModel {
    public int getRowCount() {
      return names.size();
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int col) {
      return Messages.get(col==0?"swing.Name":"doc.Value");
    }

    public Object getValueAt(int row,int col) {
      return (col==0?names:values).get(row);
    }

    public boolean isCellEditable(int row,int col) {
      return true;
    }

    /**
     * An empty name or one already used is refused.
     */
    public void setValueAt(Object value,int row,int col) {
      String text=value==null?"":value.toString().trim();
      // A trimmed name is refused when empty or used by another row; renaming a row to its own
      // name passes, and values are kept untrimmed.
      if(col==0&&(text.length()==0||names.indexOf(text)>=0&&names.indexOf(text)!=row))
        return;
      (col==0?names:values).set(row,col==0?text:value.toString());
      store();
    }
  }
}
