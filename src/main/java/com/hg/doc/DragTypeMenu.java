package com.hg.doc;

import com.hg.swing.Resource;
import com.hg.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 拖放类型菜单。拖放类型即DocHelper.createControl的sidePanelId：-8 智能(绑定到放下处的控件，
 * 空白处新建文本控件)，-6 绑定到选中的控件，0 新建文本控件，1起为SidePanel中该类控件。
 */
public class DragTypeMenu extends JPopupMenu {
  /**
   * id, message key, icon name.
   */
  public static final Object[][] types=new Object[SidePanel.KINDS.length+3][];

  static {
    types[0]=new Object[]{new Integer(-8),"doc.DragTypeSmart","gen&advance"};
    types[1]=new Object[]{new Integer(-6),"doc.DragTypeBind","bind"};
    types[2]=new Object[]{new Integer(0),"doc.b.Ctl0","text"};
    for(int i=1;i<=SidePanel.KINDS.length;i++)
      types[i+2]=new Object[]{new Integer(i),"doc.b.Ctl"+i,SidePanel.KINDS[i-1]};
  }

  private DocumentTreePanel panel;

  public DragTypeMenu() {
  }

  public void setPanel(DocumentTreePanel panel) {
    this.panel=panel;
  }

  public void build() {
    removeAll();
    for(int i=0;i<types.length;i++) {
      final int type=((Integer)types[i][0]).intValue();
      JMenuItem item=new JMenuItem(getText(type),getIcon(type));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(panel!=null) {
            panel.setDragType(type,getText(type),getIcon(type));
            panel.updateDragType();
          }
        }
      });
      add(item);
    }
  }

  static Object[] find(int type) {
    for(int i=0;i<types.length;i++)
      if(((Integer)types[i][0]).intValue()==type)
        return types[i];
    return types[0];
  }

  public static String getText(int type) {
    return Messages.get((String)find(type)[1]);
  }

  public static Icon getIcon(int type) {
    return Resource.getIcon((String)find(type)[2]);
  }
}
