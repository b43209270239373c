/*
 * Keeps a tree node in step with a DocModel's data items and edits one item at a time.
 * loadChildren mirrors model.items as child nodes that take no children and, when treeModel is
 * set, tells it the structure changed. editItem changes a BindingItem through a modal dialog,
 * renames the ItemData elements that name it, and marks the model modified.
 */
package com.hg.doc;

import com.hg.doc.files.EditPopupMenu;
import com.hg.swing.Dialogs;
import com.hg.swing.FormField;
import com.hg.swing.InputField;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 数据项树的根，子节点的用户对象为文档的BindingItem。
 */
public class FolderNode extends DefaultMutableTreeNode {
  public DocModel model;

  DefaultTreeModel treeModel;

  /**
   * Item attributes edited besides the name (see BindingItem).
   */
  static final String[] keys={"value","src","sql","args","driver","url","user",
      "password"};

  public FolderNode(DocModel model) {
    super(model);
    this.model=model;
    loadChildren();
  }

  /**
   * Always false, so the root shows as expandable even when the model has no items.
   */
  public boolean isLeaf() {
    return false;
  }

  public String toString() {
    return Messages.get("doc.DataItems");
  }

  /**
   * Syncs the children with model.items; the tree is told only when they differ.
   */
  public void loadChildren() {
    // A null model counts as zero items, so any existing children are then removed.
    int size=model==null?0:model.items.size();
    boolean same=getChildCount()==size;
    // Compares by identity: the same item objects in the same order leave the nodes as they are
    // and send no event.
    for(int i=0;same&&i<size;i++)
      same=((DefaultMutableTreeNode)getChildAt(i)).getUserObject()==model.items.get(i);
    if(same)
      return;
    removeAllChildren();
    for(int i=0;i<size;i++)
      add(new DefaultMutableTreeNode(model.items.get(i),false));
    if(treeModel!=null)
      treeModel.nodeStructureChanged(this);
  }

  /**
   * Edits a data item's name and attributes in a dialog. An empty name or one another item has
   * is refused; elements showing the item follow a new name.
   */
  public void editItem(Object item) {
    BindingItem bi=(BindingItem)item;
    BaseDialog dialog=new BaseDialog(null);
    dialog.setModal(true);
    dialog.setTitle(Messages.get("swing.Edit"));
    dialog.items.add(new FormField("name",Messages.get("swing.Name"),new InputField()));
    for(int i=0;i<keys.length;i++)
      dialog.items.add(new FormField(keys[i],keys[i],new InputField()));
    for(int i=0;i<dialog.items.size();i++)
      EditPopupMenu.install(((FormField)dialog.items.get(i)).editor);
    dialog.setItemValue("name",bi.name);
    for(int i=0;i<keys.length;i++)
      dialog.setItemValue(keys[i],bi.getAttribute(keys[i],""));
    dialog.getContentPane().add(dialog.createItemPanel(),BorderLayout.CENTER);
    dialog.getContentPane().add(dialog.createButtonPanel(),BorderLayout.SOUTH);
    dialog.pack();
    dialog.locateDialog();
    String name;
    // The dialog is shown again after each refused name; cancelling leaves the item and the
    // elements unchanged.
    while(true) {
      dialog.setVisible(true);
      if(!dialog.confirmed)
        return;
      name=dialog.getItemValue("name").trim();
      BindingItem other=BindingItem.find(model.items,name);
      // Accepted when the name field is not empty and the trimmed name is free or still this
      // item's own.
      if(!dialog.isEmptyItem("name")&&(other==null||other==bi))
        break;
      // An empty name reopens the dialog without a message; a name another item holds is reported
      // first.
      if(other!=null&&other!=bi)
        Dialogs.showMessage(dialog,Messages.format("doc.NameExists",name));
    }
    List elements=model.getElements();
    // Runs before bi.name changes, because the elements' item attribute still holds the old name.
    for(int i=0;i<elements.size();i++)
      if(elements.get(i) instanceof ItemData
          &&bi.name.equals(((ItemData)elements.get(i)).getAttribute("item")))
        ((ItemData)elements.get(i)).setAttribute("item",name);
    bi.name=name;
    for(int i=0;i<keys.length;i++) {
      String value=dialog.getItemValue(keys[i]);
      // An emptied field removes the attribute rather than storing an empty string.
      if(value.length()>0)
        bi.attributes.put(keys[i],value);
      else
        bi.attributes.remove(keys[i]);
    }
    model.update();
    model.modified=true;
  }
}
