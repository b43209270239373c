package com.hg.doc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * 工具条上的绑定开关：按下时拖放数据项或变量绑定到选中的控件(-6)，抬起时为智能拖放(-8)。
 */
public class DragTypeSelector extends JToggleButton {
  private DocBuilder builder;

  /**
   * 拖放类型改变后调用。
   */
  public ActionListener changeListener;

  public DragTypeSelector(DocBuilder builder) {
    super(DragTypeMenu.getIcon(-6));
    this.builder=builder;
    setToolTipText(DragTypeMenu.getText(-6));
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int type=isSelected()?-6:-8;
        if(DragTypeSelector.this.builder.docPanel!=null)
          DragTypeSelector.this.builder.docPanel.setDragType(type,
              DragTypeMenu.getText(type),DragTypeMenu.getIcon(type));
        fireChange();
      }
    });
  }

  private void fireChange() {
    if(changeListener!=null&&builder.getCurrentPage()!=null)
      changeListener.actionPerformed(new ActionEvent(this,
          ActionEvent.ACTION_PERFORMED,"dragType"));
  }

  /**
   * 按数据项面板的拖放类型更新按钮状态，并重建数据项树(图标随类型变化)。
   */
  public void updateSelection() {
    if(builder.docPanel!=null)
      setSelected(builder.docPanel.getDragType()==-6);
    fireChange();
  }
}
