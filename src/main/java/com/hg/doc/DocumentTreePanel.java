/*
 * A panel that shows the current page's DocModel items in a DocumentTree, surrounded by a toolbar,
 * a context menu and drag-type controls. Toolbar buttons, menu entries and the tree's copy, cut
 * and paste bindings all go through BaseAction subclasses kept in the actions map, and each one
 * calls back a single panel method. Those methods read the tree selection and change the items
 * list of the builder's current page model. They then update the model, show it again in the tree
 * and refresh the titles. The clipboard carries items as a serialized DocModel plus ${name} text,
 * and pasting merges items by name.
 */
package com.hg.doc;

import com.hg.swing.AppletIcons;
import com.hg.swing.ArrayTransferable;
import com.hg.swing.BaseAction;
import com.hg.swing.Dialogs;
import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 数据模型的树控件。
 */
public class DocumentTreePanel extends JPanel implements DocumentObserver {

  /**
   * 所在的编辑器。
   */
  private DocBuilder builder;

  /**
   * 模型的树控件。
   */
  private DocumentTree tree;

  private JButton dragTypeButton;

  private DragTypeMenu dragTypeMenu;

  private DragTypeSelector toolbarSelector;

  public void reload(String counter) {
    // Refreshes the tree model and rebuilds the tree's UI; any failure goes to Dialogs.handleError
    // instead of propagating.
    DocumentTreeModel model=(DocumentTreeModel)tree.getModel();
    try {
      model.refresh();
      tree.updateUI();
    }
    catch(Exception e) {
      Dialogs.handleError(e);
    }    
  }

  /**
   * 当前拖放类型。
   */
  private int dragType;

  /**
   * 公用动作列表。
   */
  public HashMap actions=new HashMap();

  /**
   * 右键弹出菜单。
   */
  private JPopupMenu contextMenu;

  /**
   * 新建一个视图。
   */
  public DocumentTreePanel(DocBuilder builder) {
    super(new BorderLayout());

    this.builder=builder;

    tree=new DocumentTree(builder);
    // Folder children are loaded lazily, just before a FolderNode expands; on error the problem is
    // reported and the expansion still goes ahead, because no veto is thrown.
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillCollapse(TreeExpansionEvent e)
          throws ExpandVetoException {
      }

      public void treeWillExpand(TreeExpansionEvent e)
          throws ExpandVetoException {
        Object node=e.getPath().getLastPathComponent();
        try {
          if(node instanceof FolderNode)
            ((FolderNode)node).loadChildren();
        }
        catch(Exception ex) {
          Dialogs.handleError(ex);
        }
      }
    });

    tree.addMouseListener(new MouseListener() {
      public void mouseReleased(MouseEvent e) {
      }

      public void mousePressed(MouseEvent e) {
      }

      public void mouseExited(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
      }

      // Only clicks are handled: a right click shows the menu, which showPopup allows only when
      // something is selected, and a double left click edits the selection.
      public void mouseClicked(MouseEvent e) {
        if(e.getButton()==MouseEvent.BUTTON3)
          showPopup(e.getX(),e.getY());

        if(e.getButton()==MouseEvent.BUTTON1) {
          if(e.getClickCount()==2)
            editSelected();
        }
      }
    });

    add(new JScrollPane(tree),BorderLayout.CENTER);

    // 工具条。
    JToolBar toolBar=new JToolBar();
    toolBar.setRollover(true);
    toolBar.setFloatable(false);

    // createActions must run before anything reads the actions map, which the toolbar, the context
    // menu and the tree's ActionMap all do.
    createActions();
    toolBar.add((BaseAction)actions.get("add"));
    toolbarSelector=new DragTypeSelector(this.builder);
    // When the drag type changes in the toolbar selector, the tree shows the current page's model
    // again.
    toolbarSelector.changeListener=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tree.showModel(builder.getCurrentPage().getModel());
        tree.updateUI();
      }
    };
    toolBar.add(toolbarSelector);
    toolBar.add((BaseAction)actions.get("edit"));
    toolBar.add((BaseAction)actions.get("del"));
    AppletIcons.styleToolBar(toolBar);

    // 默认拖放类型。
    dragTypeButton=new JButton();
    setDragType(-8,
        Messages.getString("doc.DragTypeSmart"),
        Resource.getIcon("gen&advance"));

    dragTypeMenu=new DragTypeMenu();
    dragTypeMenu.build();
    dragTypeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(e.getSource() instanceof JComponent) {
          // The menu is told which panel to update before it is shown below the button.
          dragTypeMenu.setPanel(DocumentTreePanel.this);
          AppletIcons.showBelow((JComponent)e.getSource(),dragTypeMenu,4);
        }
      }
    });
    toolBar.add(dragTypeButton);

    add(toolBar,BorderLayout.NORTH);

    contextMenu=new JPopupMenu();
    contextMenu.add((BaseAction)actions.get("add"));
    contextMenu.add((BaseAction)actions.get("edit"));
    contextMenu.addSeparator();
    contextMenu.add((BaseAction)actions.get("cut")).setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.CTRL_MASK));
    contextMenu.add((BaseAction)actions.get("copy")).setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK));
    contextMenu.add((BaseAction)actions.get("paste")).setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK));
    contextMenu.add((BaseAction)actions.get("del"));

    // Putting the actions under these keys in the tree's ActionMap sends the tree's standard copy,
    // paste and cut keystrokes to this panel's clipboard methods.
    ActionMap map=tree.getActionMap();
    map.put("copy",(BaseAction)actions.get("copy"));
    map.put("paste",(BaseAction)actions.get("paste"));
    map.put("cut",(BaseAction)actions.get("cut"));
  }
  
  /**
   * 更新字段拖放模式。
   */
  public void updateDragType() {
    toolbarSelector.updateSelection();
  }

  /**
   * 设置拖放类型。
   * 
   * @param dragType 拖放类型。
   * @param tooltip 工具提示文本。
   * @param icon 图标。
   */
  public void setDragType(int dragType,String tooltip,Icon icon) {
    // The value is kept in both the panel and the tree, so the tree's copy stays in step with
    // getDragType.
    this.dragType=dragType;
    tree.dragType=dragType;
    dragTypeButton.setToolTipText(Messages.getString("doc.DragType")+":"
        +tooltip);
    dragTypeButton.setIcon(icon);
  }

  /**
   * 获取当前的拖放类型。
   * 
   * @return 拖放类型。
   */
  public int getDragType() {
    return dragType;
  }

  private void createActions() {
    // Each action keeps a reference back to this panel and calls one of its methods; the panel is
    // also passed as the owner.
    actions.put("add",new AddAction(this,Messages
        .getString("swing.Add"),Resource.getIcon("add"),this));

    actions.put("edit",new EditAction(this,Messages
        .getString("swing.Edit"),Resource.getIcon("edit"),this));

    actions.put("del",new DeleteAction(this,Messages
        .getString("swing.Delete"),Resource.getIcon("delete"),this));

    actions.put("copy",new CopyAction(this,Messages
        .getString("swing.Copy"),Resource.getIcon("copy"),this));

    actions.put("paste",new PasteAction(this,Messages
        .getString("swing.Paste"),Resource.getIcon("paste"),this));

    actions.put("cut",new CutAction(this,Messages
        .getString("swing.Cut"),Resource.getIcon("cut"),this));

    actions.put("refresh",new RefreshAction(this,Messages
        .getString("swing.Refresh"),Resource.getIcon("refresh"),this));
  }

  /**
   * 从剪贴板复制模型项到控件。
   */
  protected void pasteFromClipboard() {
    // Each flavor offered by the clipboard is tried in order. A docTreeFlavor payload is a string
    // that Serializer parses into a DocModel to be merged, and the loop then goes on. An
    // mRectXmlFlavor payload is an array of ids, and handling it ends the method.
    Transferable clip=Toolkit.getDefaultToolkit().getSystemClipboard()
        .getContents(null);

    DataFlavor flavors[]=clip.getTransferDataFlavors();

    for(int i=0;i<flavors.length;i++) {

      if(flavors[i]==DocHelper.docTreeFlavor) {
        try {
          DocModel pasted=Serializer.read((String)clip.getTransferData(flavors[i]));
          mergeItems(pasted);
        }
        catch(Exception e) {
          Dialogs.showError(this,e);
        }
      }

      else if(flavors[i]==DocHelper.mRectXmlFlavor) {
        try {
          String ids[]=(String[])clip.getTransferData(flavors[i]);
          for(int j=0;j<ids.length;j++) {
            String id=ids[j];
            // Each id is looked up in the current page's model and turned into a control; only an
            // ItemOverlay whose data has a non-null param adds that param to the parameter panel.
            DocControl control=DocControl.create(
                builder,Loader.findById(builder.
                  getCurrentPage().getModel(),id));
            if(control instanceof ItemOverlay
                &&((ItemData)control.data).param!=null)
              builder.paramPanel.addParam(
                  ((ItemData)control.data).param);
          }
        }
        catch(Exception e) {
          Dialogs.showError(this,e);
        }
        return;
      }
    }
  }
  
  public void mergeItems(DocModel pasted) {
    // Items are matched by name: a pasted item replaces the model item with the same name in
    // place, and otherwise it is appended. With a model of a, b and pasted items b2 (named b) and
    // c, the result is a, b2, c. An empty paste changes nothing and skips the update and
    // redisplay.
    if(pasted.items.size()>0) {
      // 目前打开的文档。
      DocModel model=builder.getCurrentPage().getModel();

      for(int i=0;i<pasted.items.size();i++) {
        BindingItem item=(BindingItem)pasted.items.get(i);
        for(int j=0;j<model.items.size();j++) {
          if(((BindingItem)model.items.get(j)).name.equals(item.name)) {
            model.items.set(j,item);
            // Clearing item marks it as placed, so it is not appended as well.
            item=null;
            break;
          }
        }
        if(item!=null)
          model.items.add(item);
      }
      model.update();
      tree.showModel(model);
      tree.updateUI();
      builder.updateTitles();
    }
  }

  /**
   * 从控件复制模式字段到剪贴板。
   */
  protected void copyToClipboard() {
    // Nothing reaches the clipboard when no path is selected or no selected path qualifies.
    if(tree.getSelectionPaths()!=null) {
      DocModel model=new DocModel();
      try {
        TreePath paths[]=tree.getSelectionPaths();

        // 被拷贝的字段列表。
        StringBuffer text=new StringBuffer();
        StringBuffer names=new StringBuffer();

        for(int i=0;i<paths.length;i++) {
          // Only paths of two nodes whose parent is a FolderNode are copied, that is, items
          // directly under the root; deeper nodes are skipped.
          if(paths[i].getPathCount()==2) {
            Object node=paths[i].getLastPathComponent();
            Object parent=paths[i].getParentPath().getLastPathComponent();
            if(parent instanceof FolderNode) {
              Object item=((DefaultMutableTreeNode)node).getUserObject();
              model.items.add(item);

              // For items a and b, this builds the text ${a}, a newline and ${b}, and the names
              // a,b, which become the copied model's title.
              if(text.length()>0)
                text.append("\n");
              text.append("${"+((BindingItem)item).name+"}");

              if(names.length()>0)
                names.append(",");
              names.append(((BindingItem)item).name);
            }
          }
        }

        if(model.items.size()>0) {
          model.properties.put("title",names.toString());

          Clipboard clipboard=Toolkit.getDefaultToolkit()
              .getSystemClipboard();
          // Two flavors are offered together: the serialized model, for pasting back into this
          // tree, and the ${name} lines as plain text for other targets.
          clipboard.setContents(new ArrayTransferable(new Object[]{
              Serializer.write(model),text.toString()}, new DataFlavor[]{
              DocHelper.docTreeFlavor,DataFlavor.stringFlavor}),null);
        }

      }
      catch(Exception e) {
        Dialogs.showError(this,e);
      }
    }
  }

  /**
   * 显示弹出菜单。
   * 
   * @param x
   *          菜单左上坐标。
   * @param y
   *          菜单左上坐标。
   */
  protected void showPopup(int x, int y) {
    // The menu is shown only when the tree has a selection, so the menu's actions have something
    // to work on.
    if(tree.getSelectionPath()!=null)
      contextMenu.show(tree,x,y);
  }
  
  /**
   * 展开选定的文件夹。
   */
  protected void expandSelected() {
    if(tree.getSelectionPath()!=null) {
      // Loads the children of the selected node when it is a FolderNode; other nodes are left
      // alone.
      Object parent=tree.getSelectionPath().getLastPathComponent();
      if(parent instanceof FolderNode)
        ((FolderNode)parent).loadChildren();
    }
  }

  /**
   * 删除指定路径的数据项
   * 
   * @param path
   *          树路径。
   */
  private void removeItem(TreePath path) {
    Object node=path.getLastPathComponent();
    Object parent=path.getParentPath().getLastPathComponent();
    // Removes the node's user object from the current page model's items and updates the model
    // after each removal; nodes whose parent is not a FolderNode are skipped.
    if(parent instanceof FolderNode) {
      Object item=((DefaultMutableTreeNode)node).getUserObject();
      builder.getCurrentPage().getModel().items.remove(item);
      builder.getCurrentPage().getModel().update();
    }
  }

  /**
   * 删除选定的数据项。
   */
  protected void deleteSelected() {
    if(tree.getSelectionPaths()!=null) {
      TreePath paths[]=tree.getSelectionPaths();
      // Only paths of two nodes, items directly under the root, are removed; the tree is then
      // shown again from the model once for all removals.
      for(int i=0;i<paths.length;i++)
        if(paths[i].getPath().length==2)
          removeItem(paths[i]);
      tree.showModel(builder.getCurrentPage().getModel());
      tree.updateUI();
      builder.updateTitles();
    }
  }

  /**
   * 编辑选定的数据项。
   */
  protected void editSelected() {
    TreePath treePath=tree.getSelectionPath();
    // The root has no parent path and is never edited; editing is handed to the parent FolderNode
    // along with the node's user object.
    if(treePath!=null&&treePath.getParentPath()!=null) {
      Object node=treePath.getLastPathComponent();
      Object parent=treePath.getParentPath().getLastPathComponent();
      if(parent instanceof FolderNode) {
        Object userData=((DefaultMutableTreeNode)node).getUserObject();
        ((FolderNode)parent).editItem(userData);
        tree.updateUI();
        builder.updateTitles();
      }
    }
  }

  /**
   * 添加数据项。
   */
  protected void addItem() {
    tree.addNewItem();
    builder.updateTitles();
  }

  /**
   * 更改自定义字段列表。
   * 
   * @param model
   *          自定义字段列表。
   */
  public void setDocument(DocModel model) {
    tree.showModel(model);
    // Row 1, the second visible row, is selected after the model is shown.
    tree.setSelectionInterval(1,1);
  }
}

/**
 * Each action class below holds its panel and forwards actionPerformed to a single panel method.
 */
class AddAction extends BaseAction {
  final DocumentTreePanel panel;
  
  AddAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.addItem();
  }
}

class EditAction extends BaseAction {
  final DocumentTreePanel panel;
  
  EditAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.editSelected();
  }
}

class DeleteAction extends BaseAction {
  final DocumentTreePanel panel;
  
  DeleteAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.deleteSelected();
  }
}

class CopyAction extends BaseAction {
  final DocumentTreePanel panel;
  
  CopyAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.copyToClipboard();
  }
}

class PasteAction extends BaseAction {
  final DocumentTreePanel panel;
  
  PasteAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.pasteFromClipboard();
  }
}

class CutAction extends BaseAction {
  final DocumentTreePanel panel;
  
  CutAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    // Copying happens before deleting, while the selected items are still in the model.
    panel.copyToClipboard();
    panel.deleteSelected();
  }
}

class RefreshAction extends BaseAction {
  final DocumentTreePanel panel;
  
  RefreshAction(DocumentTreePanel panel,String text,ImageIcon icon,Object owner) {
    super(text,icon,owner);
    this.panel=panel;
  }

  public void actionPerformed(ActionEvent e) {
    // Refresh loads the selected folder's children rather than reloading the whole tree.
    panel.expandSelected();
  }
}
