/*
 * Applet entry point for the full editor. Applet parameters and a config file are turned into
 * system settings, an XDocBuilder is built, and an optional licence upload and the initial
 * document are handled. The settings are set through SysMgr before SysMgr.init and before the
 * XDocBuilder is created. The page is then told through a JavaScript URL that the editor is open.
 * destroy saves the editor options and then shuts the views down.
 */
package com.hg.xdoc;

import com.hg.doc.DocState;
import com.hg.doc.DocSettings;
import com.hg.doc.AppConfig;
import com.hg.doc.XmlFactory;
import com.hg.doc.Loader;
import com.hg.doc.FormatSettings;
import com.hg.doc.FileChooser;
import com.hg.doc.ParamBuilder;
import com.hg.doc.DocInit;
import com.hg.swing.Resource;
import com.hg.swing.ExtensionFilter;
import com.hg.swing.AppletIcons;
import com.hg.swing.Dialogs;
import com.hg.util.HgConfig;
import com.hg.util.HgLogger;
import com.hg.util.SysMgr;
import com.hg.util.XmlUtil;
import com.hg.util.StringCodec;
import com.hg.util.StreamUtil;
import com.hg.util.ConfigFile;
import com.hg.util.LogConfig;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * xdoc组件, 以Applet方式运行。
 */
public class XDocApplet extends JApplet{
    public XDocBuilder builder;

    static{
        // These class-wide switches run once when the class loads, before any init. They turn off
        // ImageIO's disk cache, logging, Log4j and DocSettings.
        javax.imageio.ImageIO.setUseCache(false);
        LogConfig.setLogEnabled(false);
        HgLogger.TRY_LOG4J=false; // 不启用Log4j
        DocSettings.enabled=false;
        try{
            // Tries to pin the JDK-internal Xerces parser classes. If they cannot be loaded the
            // error is ignored and the defaults stay.
            XmlUtil.clsXmlReader=Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
        }catch(Throwable ex){}
        try{
            XmlFactory.documentBuilderFactoryClass=Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        }catch(Throwable ex){}
    }
    /**
     * getParameter returns null for a parameter the page did not set, so this maps that case to
     * the default.
     */
    private String param(String name,String defaultValue){
        String v=getParameter(name);
        return v!=null ? v:defaultValue;
    }
    private String param(String name){
        return param(name, "");
    }
    public void init(){
        String serverUrl=param("serverUrl");
        SysMgr.setProperty("serverUrl", serverUrl);
        //界面风格
        String userLookAndFeel=AppConfig.getOption("lookAndFeel");
        // A look and feel saved in the options wins. Only when it is empty is the applet parameter
        // used, and that defaults to "cross".
        if(userLookAndFeel.length()==0){
            userLookAndFeel=param("lookAndFeel","cross");
        }
        SysMgr.setProperty("userLookAndFeel", userLookAndFeel);
        SysMgr.setProperty("fonts", param("fonts"));
        SysMgr.setProperty("grant", param("grant"));
        SysMgr.setProperty("version",param("version"));
        if(param("locale").length()>0){
            SysMgr.setProperty("locale",param("locale"));
        }
        //初始化hgConf配置
        Properties params=new Properties();
        // Any failure to read the configuration file is ignored, leaving params empty.
        try{
            params.load(new ConfigFile(HgConfig.getHgConf()).getInputStream());
        }catch(Exception ignore){}
        String[] names=new String[]{
            "doc.xImgFilter",
            "doc.xImgLib",
            "doc.xShapeLib",
            "doc.xFormat",
            "doc.xDataSelector",
            "doc.dbEnable"
        };
        // An applet parameter replaces the config value for each of these keys. For example,
        // doc.dbEnable given as true in the page overrides false in the file. If both are missing,
        // the key becomes "".
        for(int i=0;i<names.length;i++){
            params.put(names[i],param(names[i],params.getProperty(names[i],"")));
        }
        // Clears the current document state, then initializes the document layer, the formats and
        // SysMgr, in that order.
        DocState.current=null;
        DocInit.init();
        FormatSettings.load(params.getProperty("doc.xFormat"));
        SysMgr.init(params, true);
        AppletIcons.setIcon(this, Resource.getIcon("xdoc").getImage());

        // SaaS mode is on only when the parameter is exactly "true".
        Loader.setSaas(param("saas").equals("true"));

        this.builder=new XDocBuilder();
        this.builder.setLafVisible(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(this.builder, BorderLayout.CENTER);
        //试用版直接上传授权码
        if(serverUrl.length()>0 && param("trail","").equals("true")){
            FileChooser fc=new FileChooser();
            fc.setDialogTitle("请上传XDOC授权");
            fc.setFileFilter(new ExtensionFilter(new String[]{"jar"}));
            int opened=fc.showOpenDialog(this);
            if(opened==JFileChooser.APPROVE_OPTION){
                try{
                    FileInputStream inputStream=new FileInputStream(fc.getChosenFile());
                    ByteArrayOutputStream out=new ByteArrayOutputStream();
                    StreamUtil.copy(inputStream, out);
                    inputStream.close();
                    Dialogs.showMessage(this,new ParamBuilder().send(serverUrl, "data:application/zip;base64,"+StringCodec.toBase64(out.toByteArray())));
                }catch(Exception e){
                    Dialogs.showError(this,e);
                }
            }
        }
        String urlxdoc=param("xdoc");
        String urltemplate=param("tdoc");
        String urlxformat=param("xformat");
        // An explicit serverKey parameter wins. Otherwise it is "" when an xdoc or tdoc URL was
        // given, and null when neither was.
        SysMgr.setProperty("serverKey",param("serverKey",(urlxdoc.length()>0||urltemplate.length()>0)?"":null));
        if(urlxdoc.length()>0){
            // A relative "./" document URL switches the builder to simple mode.
            if(urlxdoc.startsWith("./")){
                this.builder.getDocBuilder().setSimpleMode(true);
            }
            // When no template is given, "{}" is passed in its place.
            this.builder.getDocBuilder().openRemoteDoc(urlxdoc, urlxformat, urltemplate.length()>0?urltemplate:"{}", false);
        }
        else if(urltemplate.length()>0){
            // With only a template, the template itself is opened.
            this.builder.getDocBuilder().openDocWithError(urltemplate, "",true);
        }
        try{
            // Calls onXDocBuilderOpen in the host page. Any failure, such as no browser context,
            // is ignored.
            getAppletContext().showDocument(new URL("javascript:onXDocBuilderOpen()"));
        }
        catch(Throwable e){}
    }
    public void destroy(){
        // Options are saved before the views are shut down.
        this.builder.saveOption();
        this.builder.destroy();
    }
    public void start(){
        new ParserDelegator();//预加载HTML默认DTD
    }
}
