/*
 * Starts the XDOC tools from a query string: the constructor parses it into params, and launch
 * copies settings from them into SysMgr properties, then picks an action from "xfunc". "view"
 * opens a JpdFrame on the jpd parameter, "print" prints it and may exit, and anything else opens a
 * DocBuilder window that can upload a licence jar and open a remote or template document. start()
 * passes true for exitOnClose and startInstance() passes false. A startInstance() call with no
 * parameters only shows one shared frame.
 */
package com.hg.xdoc;

import com.hg.doc.AppConfig;
import com.hg.doc.DocBuilder;
import com.hg.doc.FileChooser;
import com.hg.doc.Loader;
import com.hg.doc.ParamBuilder;
import com.hg.jpd.JpdFrame;
import com.hg.jpd.JpdViewer;
import com.hg.swing.AppletIcons;
import com.hg.swing.Dialogs;
import com.hg.swing.ExtensionFilter;
import com.hg.swing.Resource;
import com.hg.util.ConfigFile;
import com.hg.util.HgConfig;
import com.hg.util.QueryUtil;
import com.hg.util.StreamUtil;
import com.hg.util.StringCodec;
import com.hg.util.SysMgr;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** 按参数启动XDOC */
public class XDocWebStart {
	
	/**
	 * Its size decides whether startInstance only shows the shared frame.
	 */
	private Map params; //当前所有参数
	/**
	 * Static, so repeated parameterless startInstance calls in one JVM reuse the same frame
	 * instead of building another.
	 */
	private static JFrame instanceFrame = null; //Instance请重用

	public XDocWebStart(String query) {
		this.params = QueryUtil.parseQuery(query);
	}
	
    /** 取参数，为空时返回缺省值 */
	private String getParam(String key, String defaultValue) {
		String value = QueryUtil.getValue(params, key, defaultValue);
		// Returns defaultValue when QueryUtil yields null, so callers that pass "" can call
		// length() safely.
		return value != null ? value : defaultValue;
	}
	
	private String getParam(String key) {
		return getParam(key, "");
	}
	
	public void start() {
		launch(true);
	}
	
    /** 独立实例的特殊处理 */
	public void startInstance() {
		launch(false);
	}
	
	/** 启动实例 */
	private void launch(final boolean exitOnClose) {
		// With no parameters, a standalone instance touches no settings or system properties.
		if(!exitOnClose && params.size() == 0) { //多个独立实例
			showInstance();
			return;
		}
		String serverUrl = getParam("serverUrl", SysMgr.getProperty("serverUrl")); // a later instance keeps the server
		SysMgr.setProperty("serverUrl", serverUrl);
		String lookAndFeel = AppConfig.get("lookAndFeel");
		// A look and feel saved in AppConfig wins; the query value, then "cross", applies only
		// when none is saved.
		if(lookAndFeel.length() == 0) {
			lookAndFeel = getParam("lookAndFeel", "cross");
		}
		SysMgr.setProperty("userLookAndFeel", lookAndFeel);
		SysMgr.setProperty("fonts", getParam("fonts"));
		SysMgr.setProperty("grant", getParam("grant"));
		SysMgr.setProperty("version", getParam("version"));
		if(getParam("locale").length() > 0) {
			SysMgr.setProperty("locale", getParam("locale"));
		}
		// A missing or unreadable config file is ignored, and init runs with empty properties.
		Properties properties = new Properties();
		try {
			ConfigFile config = new ConfigFile(HgConfig.getHgConf());
			properties.load(config.getInputStream());
		} catch(Exception ignored) {
		}
	    SysMgr.init(properties, true); //设属性
		final String func = getParam("xfunc");
		final String xdoc = getParam("xdoc");
	    final String jpd = getParam("jpd");
		
	    if(func.equals("view")) {
			JpdFrame frame = new JpdFrame();
			if(exitOnClose) frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
			frame.setBounds(0, 0, 800, 600);
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		    if(jpd.length() > 0) {
		    	frame.viewer.open(jpd);
		    }
		} else if(func.equals("print")) { //打印结束退出
			if(jpd.length() > 0) {
				JpdViewer viewer = new JpdViewer();
			    viewer.open(jpd);
			    viewer.print("");
			}
		    // Exits even when no jpd was given.
		    if(exitOnClose) System.exit(0); //普通打印退出
		} else {
			DocBuilder builder = createFrame(exitOnClose);
			JFrame frame = builder.hostFrame; //需要Frame

			//----------------------------云应用-------------------------------
			Loader.setSaas("true".equals(getParam("saas")));
			// The upload is offered only with a server URL and "trail" equal to "true"; the chosen
			// jar is sent to the server URL as a base64 data URL.
			if(serverUrl.length() > 0 && "true".equals(getParam("trail", ""))) {
				FileChooser chooser = new FileChooser();
			    chooser.setDialogTitle("请上传XDOC授权");
				chooser.setFileFilter(new ExtensionFilter(new String[]{"jar"}));
				if(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					try {
						FileInputStream stream = new FileInputStream(chooser.getSelectedPath());
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						StreamUtil.copy(stream, buffer);
						stream.close();
						Dialogs.sendParams(frame, new ParamBuilder().put(serverUrl, "data:application/zip;base64," + StringCodec.encodeBase64(buffer.toByteArray())));
					} catch (Exception e) {
						Dialogs.showError(frame, e);
					}
				}
			}

			final String tdoc = getParam("tdoc");
			String xformat = getParam("xformat");
			// The serverKey default is null when neither xdoc nor tdoc is given, otherwise ""; for
			// example xdoc "./a.xml" gives "".
			SysMgr.setProperty("serverKey", getParam("serverKey", xdoc.length() <= 0 && tdoc.length() <= 0 ? null : ""));
			if(xdoc.length() > 0) {
				// A path starting with "./" turns on simple mode, and tdoc defaults to "{}" when
				// absent.
				if(xdoc.startsWith("./")) builder.setSimpleMode(true);
				builder.openRemoteDoc(xdoc, xformat, tdoc.length() > 0 ? tdoc : "{}", false);
			} else if(tdoc.length() > 0) {
				// With only tdoc, that template is opened directly.
				builder.openDocWithError(tdoc, "", true);
			}
		}
	}
	/**
	 * The frame itself ignores close; the builder, added as its window listener, handles closing
	 * and the exitOnClose choice.
	 */
	private DocBuilder createFrame(boolean exitOnClose) {
		JFrame frame = new JFrame();
        AppletIcons.registerIcon(frame, Resource.getIcon("xdoc").getImage());
		DocBuilder builder = new DocBuilder();
		frame.setTitle(DocBuilder.getAppName());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		builder.hostFrame = frame; //1. 母框
		builder.setRecentVisible(true);
		frame.addWindowListener(builder); //2. closing
		frame.getContentPane().add(builder);
		frame.setBounds(0,0,800,600); 
		builder.setExitOnClose(exitOnClose);
		frame.setVisible(true);
		// Focus is requested after the frame is visible.
		builder.getCurrentPage().requestFocus();

		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		return builder;
	}

	private void showInstance() {
		if(instanceFrame == null) {
			instanceFrame = createFrame(false).hostFrame;
		} else {
			instanceFrame.setVisible(true);
		}
	}
	
	public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {public void run() {
        	// Uses the first argument as the query, or "", which gives empty params but still runs
        	// a full launch.
        	new XDocWebStart(args.length > 0 ? args[0] : "").start();
        }});
	}
}
