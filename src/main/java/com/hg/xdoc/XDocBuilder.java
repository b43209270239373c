/*
 * Swing component that puts one DocBuilder in its centre and exposes a small API over it: tab
 * selection, opening, creating, saving, printing and closing documents, plus a few menu switches.
 * SysMgr.init runs before the DocBuilder is created. Errors from open(String, String) and
 * print(String) are shown in a dialog instead of being thrown.
 */
package com.hg.xdoc;

import com.hg.doc.DocBuilder;
import com.hg.doc.DocIO;
import com.hg.swing.Dialogs;
import com.hg.util.SysMgr;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * 文档操作。
 * 将XDoc编辑器和报表设计器融为一体,供java API使用.
 */
public class XDocBuilder extends JComponent{
    private DocBuilder docBuilder;

    /**
     * View type names accepted by create(String).
     */
    public static final String VIEW_TYPE_TEXT="text";
    public static final String VIEW_TYPE_TABLE="table";
    public static final String VIEW_TYPE_PAGE="page";
    public static final String VIEW_TYPE_WEB="web";

    public XDocBuilder(){
        SysMgr.init();
        this.docBuilder=new DocBuilder();
        setLayout(new BorderLayout());
        add(this.docBuilder, BorderLayout.CENTER);
        setPreferredSize(new Dimension(200,200));
    }

    /**
     * @return 获得当前窗口页数
     */
    public int getXDocCount(){
        return this.docBuilder.getTabCount();
    }

    /**
     * @return 获得当前窗口页索引
     */
    public int activeIndex(){
        return this.docBuilder.getSelectedTabIndex();
    }

    /**
     * 激活索引页
     */
    public void activeXDoc(int index){
        this.docBuilder.selectTab(index);
    }

    /**
     * @return 获得当前页
     */
    public XDoc getXDoc(){
        // Wraps the DocModel that the current page returns.
        return new XDoc(this.docBuilder.getCurrentPage().getDocModel());
    }

    /**
     * @return 获得索引页的文档
     */
    public XDoc getXDoc(int index){
        // Selecting the tab is a side effect, so the indexed document also becomes the visible
        // one.
        this.docBuilder.selectTab(index);
        return new XDoc(this.docBuilder.getCurrentPage().getDocModel());
    }

    /**
     * 显示已加载的文档
     */
    public void setXDoc(XDoc xdoc){
        this.docBuilder.showDoc(xdoc.model());
    }

    /**
     * 打开文档
     */
    public void open(){
        this.docBuilder.open(false);
    }

    /**
     * 打开文档
     */
    public void open(XDoc doc){
        this.docBuilder.openModel(doc.model());
    }

    /**
     * 打开文档
     * @param source 文档来源
     */
    public void open(String source){
        open(source, "");
    }

    /**
     * 打开文档
     * @param source 文档来源
     * @param format 导入格式
     */
    public void open(String source,String format){
        // Errors are not thrown to the caller. They appear only in an error dialog over the
        // DocBuilder.
        try{
            this.docBuilder.openDoc(source, format);
        }
        catch (Throwable e){
            Dialogs.showError(this.docBuilder,e);
        }
    }

    /**
     * 按视图类型创建文档
     * @param viewType 视图类型
     *         "text"/VIEW_TYPE_TEXT,
     *         "table"/VIEW_TYPE_TABLE,
     *         "page" /VIEW_TYPE_PAGE,
     *         "web"  /VIEW_TYPE_WEB
     */
    public void create(String viewType){
        this.docBuilder.openViewType(viewType);
    }

    /**
     * 创建文档
     */
    public void create(){
        this.docBuilder.openTemplate();
    }

    /**
     * 以文档为模板创建文档
     * @param xdoc 模板
     */
    public void create(XDoc xdoc){
        // Clears filePath on the given XDoc's own model before opening it.
        xdoc.model().filePath="";
        this.docBuilder.openModel(xdoc.model());
    }

    /**
     * 保存当前文档。
     */
    public void save(){
        this.docBuilder.saveDoc(false);
    }

    /**
     * 打印当前文档。
     */
    public void print(){
        this.docBuilder.printDoc();
    }
    /**
     * 将当前文档打印到文件。
     */
    public void print(String toFile){
        // Writes the current document to the file through DocIO.write instead of sending it to a
        // printer. Failures are shown in a dialog.
        try{
            DocIO.write(getXDoc().model(),toFile);
        }catch (Throwable e){
            Dialogs.showError(this.docBuilder,e);
        }
    }

    /**
     * 关闭当前文档。
     */
    public void close(){
        this.docBuilder.closeTab(true);
    }

    /**
     * 关闭所有文档。
     */
    public void closeAll(){
        this.docBuilder.closeAllTabs();
    }

    /**
     * 保存配置信息。
     */
    public void saveOption(){
        this.docBuilder.saveSettings();
    }

    /**
     * 设置LookAndFeel菜单是否可用。
     */
    public void setLafVisible(boolean visible){
        // Forwards to setRecentVisible on the DocBuilder.
        this.docBuilder.setRecentVisible(visible);
    }

    /**
     * 设置打开全屏菜单是否可用。
     */
    public void setFullVisible(boolean visible){
        this.docBuilder.setFullScreenVisible(visible);
    }

    /**
     * 设置用户信息。
     */
    public void setUser(String user){
        // Assigns the DocBuilder's public user field directly.
        this.docBuilder.user=user;
    }

    /**
     * 显示关于对话框
     */
    public void about(){
        this.docBuilder.showAboutDialog();
    }

    /**
     * 释放所有资源
     */
    public void destroy(){
        this.docBuilder.shutdownViews();
    }

    /**
     * 获取内部文档控制器
     */
    protected DocBuilder getDocBuilder(){
        // XDocApplet uses this from the same package to reach simple mode and remote opening.
        return this.docBuilder;
    }

    public static void main(String[] args){
        // Lets the component run as a standalone program through DocBuilder's main method.
        DocBuilder.main(args);
    }
}
