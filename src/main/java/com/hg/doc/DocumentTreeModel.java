package com.hg.doc;

import javax.swing.tree.DefaultTreeModel;

/**
 * 数据项树的模型：根为当前文档的FolderNode，子节点为文档的数据项。
 * (com.hg.doc.model.DocumentTreeModel is the other tree, of the variables.)
 */
public class DocumentTreeModel extends DefaultTreeModel {
  public DocumentTreeModel() {
    super(new FolderNode(null));
  }

  public void setDocument(DocModel model) {
    FolderNode root=new FolderNode(model);
    root.treeModel=this;
    setRoot(root);
  }

  /**
   * 按文档重新载入数据项。
   */
  public void refresh() {
    ((FolderNode)getRoot()).loadChildren();
    reload();
  }
}
