/*
 * Shows a document's thumbnail above a table of its descriptive fields, with labels in column 0
 * and editable values in column 1. setDocument sets the shared model, loads its thumbnail and
 * refreshes the table. Cell edits write straight into the model's DocInfo, mark it modified and
 * refresh the titles of the enclosing DocBuilder. getAttributeList is a separate helper that lists
 * a control's attribute names with their display labels.
 */
package com.hg.doc;

import com.hg.doc.files.EditPopupMenu;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * 文档属性面板：缩略图预览和文档的描述信息(标题、作者、单位、描述)。
 */
public class PropertyPanel extends JPanel {
  /**
   * DocInfo fields shown, in DocMeta order; the time is not edited.
   */
  private static final String[] keys={"title","author","organization","description"};

  /**
   * The document being shown; with null the table has no rows, so setValueAt is only reached with
   * a model.
   */
  private DocModel model;
  private JLabel preview=new JLabel("",SwingConstants.CENTER);
  private InfoTableModel tableModel=new InfoTableModel();

  public PropertyPanel() {
    super(new BorderLayout());
    preview.setPreferredSize(new Dimension(160,120));
    add(preview,BorderLayout.NORTH);
    JTable table=new JTable(tableModel);
    JTextField field=new JTextField();
    EditPopupMenu.install(field);
    table.setDefaultEditor(Object.class,new DefaultCellEditor(field));
    add(new JScrollPane(table),BorderLayout.CENTER);
  }

  public void setDocument(DocModel model) {
    this.model=model;
    setPreview(model==null?null:model.getThumb());
    tableModel.fireTableDataChanged();
  }

  /**
   * Shows an Image, an Icon, or an image file path or URL; null or anything else clears it.
   */
  public void setPreview(Object image) {
    Icon icon=null;
    try {
      if(image instanceof Image)
        icon=new ImageIcon((Image)image);
      else if(image instanceof Icon)
        icon=(Icon)image;
      else if(image instanceof String&&((String)image).length()>0)
        icon=((String)image).indexOf(":/")>1?new ImageIcon(new URL((String)image))
            :new ImageIcon((String)image);
    }
    catch(Exception e) {
    }
    // Only an ImageIcon wider than 160 is scaled, to width 160 with height -1 keeping the aspect
    // ratio; e.g. 320x240 becomes 160x120.
    if(icon instanceof ImageIcon&&icon.getIconWidth()>160)
      icon=new ImageIcon(((ImageIcon)icon).getImage().getScaledInstance(160,-1,
          Image.SCALE_SMOOTH));
    preview.setIcon(icon);
  }

  /**
   * The attributes of a control that expressions can refer to: {name, label}, the box first,
   * then the element's own attributes by name.
   */
  public ArrayList getAttributeList(DocControl control) {
    ArrayList names=new ArrayList();
    String[] box={"left","top","width","height"};
    for(int i=0;i<box.length;i++)
      names.add(box[i]);
    // Own attributes are sorted, and any name already among the four box names is skipped, so the
    // box names stay first.
    ArrayList own=new ArrayList(control.element.getAttributes().keySet());
    Collections.sort(own);
    for(int i=0;i<own.size();i++)
      if(!names.contains(own.get(i)))
        names.add(own.get(i));
    ArrayList list=new ArrayList();
    for(int i=0;i<names.size();i++) {
      String name=(String)names.get(i);
      // When the lookup comes back still starting with "doc.a.", the plain name is shown as the
      // label instead.
      String label=Messages.get("doc.a."+name);
      list.add(new String[]{name,label.startsWith("doc.a.")?name:label});
    }
    return list;
  }

  class InfoTableModel extends AbstractTableModel {
    public int getRowCount() {
      return model==null?0:keys.length;
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int col) {
      return Messages.get(col==0?"swing.Name":"doc.Value");
    }

    public Object getValueAt(int row,int col) {
      return col==0?Messages.get("doc.m."+keys[row]):DocMeta.getValue(model,keys[row]);
    }

    public boolean isCellEditable(int row,int col) {
      return col==1;
    }

    /**
     * The row index picks the DocInfo field in keys order: 0 title, 1 author, 2 organization, any
     * other description; reordering keys must keep this in step.
     */
    public void setValueAt(Object value,int row,int col) {
      String text=value==null?"":value.toString();
      DocInfo info=model.getInfo();
      if(row==0)
        info.title=text;
      else if(row==1)
        info.author=text;
      else if(row==2)
        info.organization=text;
      else
        info.description=text;
      model.modified=true;
      DocBuilder builder=(DocBuilder)SwingUtilities.getAncestorOfClass(DocBuilder.class,PropertyPanel.this);
      if(builder!=null)
        builder.updateTitles();
    }
  }
}
