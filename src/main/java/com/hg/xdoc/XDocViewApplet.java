/*
 * Viewer applet. It sets the look and feel, initializes SysMgr and creates an XDocViewer once. It
 * opens the document at the url parameter, if there is one, then signals the host page through
 * JavaScript.
 */
package com.hg.xdoc;

import com.hg.doc.AppConfig;
import com.hg.doc.DocIO;
import com.hg.swing.Resource;
import com.hg.swing.AppletIcons;
import com.hg.swing.Dialogs;
import com.hg.util.SysMgr;
import com.hg.util.LogConfig;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * xdoc查看器。
 */
public class XDocViewApplet extends JApplet{
    public XDocViewer viewer;
    static{
        LogConfig.setLogEnabled(false);
    }
    public void init(){
        String userLookAndFeel=getParameter("lookAndFeel");
        if(userLookAndFeel==null){
            userLookAndFeel="";
        }
        // The applet parameter, or "" when it is missing, is passed to AppConfig.getOption as the
        // fallback.
        SysMgr.setProperty("userLookAndFeel", AppConfig.getOption("lookAndFeel",userLookAndFeel));
        SysMgr.init(true);
        AppletIcons.setIcon(this, Resource.getIcon("xdoc").getImage());
        String format=getParameter("format");
        // Without a format parameter, the document is read as "xdoc".
        if(format==null){
            format="xdoc";
        }
        // The viewer is created and added only once, even if init runs again.
        if(viewer==null){
            viewer=new XDocViewer(this);
            this.getContentPane().add(viewer);
        }
        String url=getParameter("url");
        // A missing or empty url leaves the viewer empty. Read errors are shown in a dialog.
        if(url!=null && url.length()>0){
            try{
                viewer.open(new XDoc(DocIO.read(url, format)));
            }catch(Exception e){
                Dialogs.showError(this,e);
            }
        }
        try{
            // The page script catches its own errors, and a malformed URL is ignored here.
            getAppletContext().showDocument(new URL("javascript:try{onViewerOpen();}catch(err){}"));
        }catch(MalformedURLException e){}
    }
    public void start(){
        new ParserDelegator();//预加载HTML默认DTD
    }
}
