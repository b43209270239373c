package com.hg.doc;

import com.hg.swing.ArrayTransferable;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * 数据项树：列出当前文档的数据项，可拖放到页面生成或绑定控件。
 */
public class DocumentTree extends JTree {
  /**
   * 拖放类型，见DragTypeMenu。
   */
  public int dragType=-8;

  public DocumentTree(DocBuilder builder) {
    super(new DocumentTreeModel());
    setDragEnabled(true);
    setTransferHandler(new ItemTransfer());
    setCellRenderer(new ItemRenderer());
  }

  /**
   * 显示文档的数据项，根展开。
   */
  public void showModel(DocModel model) {
    ((DocumentTreeModel)getModel()).setDocument(model);
    expandRow(0);
  }

  /**
   * Adds an item with a free name "item1", "item2"... at the end, selects it and lets the user
   * rename it.
   */
  public void addNewItem() {
    FolderNode root=(FolderNode)getModel().getRoot();
    if(root.model==null)
      return;
    String name=null;
    for(int n=root.model.items.size()+1;name==null;n++) {
      name="item"+n;
      for(int i=0;i<root.model.items.size();i++)
        if(((BindingItem)root.model.items.get(i)).name.equals(name))
          name=null;
    }
    BindingItem item=new BindingItem(name);
    root.model.items.add(item);
    root.model.update();
    root.model.modified=true;
    showModel(root.model);
    setSelectionRow(getRowCount()-1);
    ((FolderNode)getModel().getRoot()).editItem(item);
    updateUI();
  }

  /**
   * The binding expression of an item.
   */
  static String expression(BindingItem item) {
    return "${"+item.name+"}";
  }

  /**
   * Selected items under the root. In bind mode (-6) the first is offered as a binding; else
   * each as "path\texpression" (as VariablePanel.getMapping). Only one DocHelper flavor is
   * offered, since they are all equal by DataFlavor.equals.
   */
  class ItemTransfer extends TransferHandler {
    protected Transferable createTransferable(JComponent c) {
      TreePath[] paths=getSelectionPaths();
      if(paths==null)
        return null;
      ArrayList map=new ArrayList();
      StringBuffer text=new StringBuffer();
      for(int i=0;i<paths.length;i++) {
        if(paths[i].getPathCount()==2) {
          BindingItem item=(BindingItem)((DefaultMutableTreeNode)paths[i]
              .getLastPathComponent()).getUserObject();
          map.add(item.name+"\t"+expression(item));
          if(text.length()>0)
            text.append("\n");
          text.append(expression(item));
        }
      }
      if(map.size()==0)
        return null;
      if(dragType==-6)
        return new ArrayTransferable(new Object[]{
            ((String)map.get(0)).substring(((String)map.get(0)).indexOf('\t')+1),
            text.toString()},new DataFlavor[]{DocHelper.bindFlavor,
            DataFlavor.stringFlavor});
      return new ArrayTransferable(new Object[]{map.toArray(new String[0]),
          text.toString()},new DataFlavor[]{DocHelper.varTreeFlavor,
          DataFlavor.stringFlavor});
    }

    public int getSourceActions(JComponent c) {
      return COPY;
    }
  }

  /**
   * Items show their name, with the icon of the current drag type.
   */
  class ItemRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree,Object value,
        boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus) {
      super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,
          hasFocus);
      Object item=((DefaultMutableTreeNode)value).getUserObject();
      if(item instanceof BindingItem) {
        setText(((BindingItem)item).name);
        setIcon(DragTypeMenu.getIcon(dragType));
      }
      else if(value instanceof FolderNode)
        setText(value.toString());
      return this;
    }
  }
}
