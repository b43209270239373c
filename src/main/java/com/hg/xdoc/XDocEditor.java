/*
 * Editor component for a single document. The DocBuilder runs in presentation mode, and every
 * document it is given is switched to the "web" view type before it is shown. It starts with an
 * empty DocModel, and setXDoc replaces that document.
 */
package com.hg.xdoc;

import com.hg.doc.DocModel;
import com.hg.doc.DocBuilder;
import com.hg.swing.Dialogs;
import com.hg.util.SysMgr;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * xdoc编辑器组件.
 */
public class XDocEditor extends JComponent{
    private DocBuilder docBuilder;
    public XDocEditor(){
        SysMgr.init();
        this.docBuilder=new DocBuilder();
        // Presentation mode is entered before the first model is loaded.
        this.docBuilder.enterPresentation(true);
        setLayout(new BorderLayout());
        load(new DocModel());
        add(this.docBuilder, BorderLayout.CENTER);
        setPreferredSize(new Dimension(200,200));
    }

    private void load(DocModel docModel){
        // Changes the view type on the given model itself, so the caller's XDoc is altered too.
        docModel.setViewType("web");
        this.docBuilder.showDoc(docModel);
    }

    /**
     * 显示已加载的文档
     */
    public void setXDoc(XDoc xdoc){
        try{
            load(xdoc.model());
        }catch(Exception e){
            // Load errors are shown in a dialog and not thrown.
            Dialogs.showError(this,e);
        }
    }

    /**
     * @return 获得当前文档
     */
    public XDoc getXDoc(){
        return new XDoc(this.docBuilder.getCurrentPage().getDocModel());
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
}
