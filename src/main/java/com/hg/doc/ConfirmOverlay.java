/*
 * A floating DocControl that edits a target control's content and offers an ok button and a cancel
 * button. showFor must run first: it stores the target, centres the overlay in the host's visible
 * view and loads the target's content. The button panel is never added as a Swing child.
 * paintComponent lays it out along the bottom edge and prints it by hand, and the mouse handlers
 * hit-test the button bounds themselves. Ok writes the content back to the target, and both
 * buttons remove the overlay from the host.
 */
package com.hg.doc;

import com.hg.swing.AppletIcons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * 带确定和取消按钮的浮动对话框。
 */
public class ConfirmOverlay extends DocControl {

  /**
   * 按钮面板。
   */
  private JPanel buttonPanel;

  private JButton okButton;

  private JButton cancelButton;

  private EditorView host;

  private DocControl target;

  /**
   * 新建确定对话框。
   * 
   * @param host
   *          宿主控件。
   */
  public ConfirmOverlay(EditorView host) {
    super(host.zoom,host.getModel());
    this.host=host;

    // These defaults are static fields on EditorView, so the values set here stay in place for any
    // later reader; they are set before applyDefaults runs.
    EditorView.defaultWidth=300;
    EditorView.defaultHeight=200;
    EditorView.defaultBorderColor=AppletIcons.getBorderColor();
    EditorView.defaultBackground=Color.white;
    applyDefaults();
    editable=false;

    // 按钮面板。
    buttonPanel=new JPanel(new FlowLayout());

    okButton=new JButton("\u786e\u5b9a");
    buttonPanel.add(okButton);

    cancelButton=new JButton("\u53d6\u6d88");
    buttonPanel.add(cancelButton);
  }

  protected void paintComponent(Graphics g) {
    repaintPending=false;

    Graphics2D g2=(Graphics2D)g;

    super.paintComponent(g);
    // The panel is laid out again on every paint so it follows size changes, then printed through
    // a graphics clipped and translated to its bounds.
    layoutButtons();
    Graphics bg=g2.create(buttonPanel.getX(),buttonPanel.getY(),
        buttonPanel.getWidth(),buttonPanel.getHeight());
    paintChildren(bg,buttonPanel);
    bg.dispose();

    // 绘制边框。
    Rectangle rc=new Rectangle(0,0,getWidth(),getHeight());
    g2.setStroke(new BasicStroke(zoom.getLineWidth()*2));
    g2.setColor(AppletIcons.getBorderColor());
    g2.draw(rc);

    paintHandles(g2);
  }

  private void layoutButtons() {
    int inset=zoom.getLineWidth();

    // With a line width of 1 and a 300×200 overlay, the panel lands at x 2, y 165 with size
    // 297×35, so its bottom meets the overlay's bottom edge.
    buttonPanel.setLocation(inset+1,getHeight()-34-inset);
    buttonPanel.setSize(getWidth()-inset*2-1,35);
  }

  protected void handleMouseMove(MouseEvent e) {
    layoutButtons();

    Rectangle okRect=new Rectangle(buttonPanel.getX()+okButton.getX(),
        buttonPanel.getY()+okButton.getY(),okButton.getWidth(),okButton
            .getHeight());
    Rectangle cancelRect=new Rectangle(buttonPanel.getX()
        +cancelButton.getX(),buttonPanel.getY()+cancelButton.getY(),
        cancelButton.getWidth(),cancelButton.getHeight());
    // Over either button the default cursor is shown instead of whatever the base class would
    // choose.
    if(okRect.contains(e.getPoint())||cancelRect.contains(e.getPoint()))
      setCursor(Cursor.getDefaultCursor());
    else
      super.handleMouseMove(e);
  }

  protected void handleMousePress(int x, int y, MouseEvent e) {
    // Uses the button positions left by the last layoutButtons call from painting or mouse
    // movement; no layout is done here.
    Rectangle okRect=new Rectangle(buttonPanel.getX()+okButton.getX(),
        buttonPanel.getY()+okButton.getY(),okButton.getWidth(),okButton
            .getHeight());
    Rectangle cancelRect=new Rectangle(buttonPanel.getX()
        +cancelButton.getX(),buttonPanel.getY()+cancelButton.getY(),
        cancelButton.getWidth(),cancelButton.getHeight());
    if(okRect.contains(e.getPoint()))
      confirm();
    else if(cancelRect.contains(e.getPoint()))
      cancel();
    else
      super.handleMousePress(x,y,e);
  }

  /**
   * 取消编辑。
   */
  private void cancel() {
    host.removeOverlay(this);
  }

  /**
   * 确定编辑。
   */
  private void confirm() {
    // target is only set by showFor, so showFor must have been called before ok is pressed.
    target.setContent(getContent());
    host.removeOverlay(this);
  }

  /**
   * 绘制子组件。
   * 
   * @param g
   */
  private void paintChildren(Graphics g,JComponent parent) {

    parent.doLayout();
    parent.print(g);

    for(int i=0;i<parent.getComponentCount();i++) {
      Component c=parent.getComponent(i);
      c.doLayout();

      if(c instanceof JComponent&&c.isVisible()) {
        Graphics2D g2=(Graphics2D)g.create(c.getX(),c.getY(),c.getWidth(),
            c.getHeight());
        paintChildren(g2,(JComponent)c);
        g2.dispose();
      }
    }
  }

  /**
   * 显示对话框。
   * 
   * @param target
   *          指定目标。
   */
  public void showFor(DocControl target) {
    this.target=target;

    // The host's parent must be a JViewport. With a view rect at (0,100) sized 800×600 and a
    // 300×200 overlay, this gives (250,300); Math.max keeps both coordinates at 0 or more when the
    // view is smaller than the overlay.
    Rectangle rc=((JViewport)host.getParent()).getViewRect();
    setLocation(Math.max(0,rc.x+(rc.width-getWidth())/2),
        Math.max(0,rc.y+(rc.height-getHeight())/2));

    setContent(target.getContent());
  }

}
