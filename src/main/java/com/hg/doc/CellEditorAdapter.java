/*
 * Lets a form field's editor component act as a table cell editor. The same component is handed
 * out for every cell, loaded with the cell's text, and read back as a string. Only combo boxes and
 * text components are handled; any other editor yields an empty value.
 */
package com.hg.doc;

import com.hg.doc.files.EditPopupMenu;
import com.hg.swing.FormField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * 以表单字段的编辑控件编辑表格单元格。
 */
public class CellEditorAdapter extends AbstractCellEditor implements TableCellEditor {
  private JComponent editor;

  public CellEditorAdapter(FormField field) {
    editor=field.editor;
    // Enter in a text field or a combo choice ends the edit.
    ActionListener stop=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopCellEditing();
      }
    };
    // A JTextField is also a JTextComponent, so it gets both the stop listener and the popup menu.
    if(editor instanceof JTextField)
      ((JTextField)editor).addActionListener(stop);
    else if(editor instanceof JComboBox)
      ((JComboBox)editor).addActionListener(stop);
    if(editor instanceof JTextComponent)
      EditPopupMenu.install(editor);
  }

  public Object getCellEditorValue() {
    if(editor instanceof JComboBox) {
      Object item=((JComboBox)editor).getSelectedItem();
      // An empty selection reads as "" rather than null.
      return item==null?"":item.toString();
    }
    return editor instanceof JTextComponent?((JTextComponent)editor).getText():"";
  }

  public Component getTableCellEditorComponent(JTable table,Object value,
      boolean isSelected,int row,int column) {
    // A null cell value loads as empty text.
    String text=value==null?"":value.toString();
    if(editor instanceof JComboBox)
      ((JComboBox)editor).setSelectedItem(text);
    else if(editor instanceof JTextComponent)
      ((JTextComponent)editor).setText(text);
    return editor;
  }
}
