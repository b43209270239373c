/*
 * Turns an XDoc model into a paged Jpd view inside a Swing viewer, with open, save and about
 * actions and a desktop entry point. Loading from a URL or stream takes two background tasks: the
 * first reads the data into an XDoc, and its done() hands that XDoc to open(XDoc), which lays out
 * every page in a second task. That second task attaches the finished Jpd to this viewer only at
 * the end. The document field is shared between the layout task and save(), so saving writes the
 * model of the last document opened.
 */
package com.hg.xdoc;

import com.hg.doc.AppConfig;
import com.hg.doc.DocIO;
import com.hg.doc.DocModel;
import com.hg.doc.DocRenderer;
import com.hg.doc.DocSaver;
import com.hg.doc.DocShape;
import com.hg.doc.FileChooser;
import com.hg.doc.Loader;
import com.hg.doc.PageCollector;
import com.hg.doc.PageDrawer;
import com.hg.doc.PageLayout;
import com.hg.doc.RowFactory;
import com.hg.jpd.Item;
import com.hg.jpd.Jpd;
import com.hg.jpd.JpdPage;
import com.hg.jpd.JpdViewer;
import com.hg.swing.AppletIcons;
import com.hg.swing.BackgroundTask;
import com.hg.swing.Dialogs;
import com.hg.swing.ExtensionFilter;
import com.hg.swing.FormatFilter;
import com.hg.swing.PageEntry;
import com.hg.swing.Resource;
import com.hg.util.Messages;
import com.hg.util.SysMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** XDOC的JpdViewer实现 
 */
public class XDocViewer extends JpdViewer {
    /**
     * Starts as an empty DocModel and is replaced inside the background layout task of open(XDoc);
     * save() writes whatever it holds when called.
     */
    DocModel document = new DocModel();//与Jpd对应的XDOC模型
    
	/** 创建查看器 */
    public XDocViewer(JApplet applet) {
    	super(applet);
    	// The renderer is a static field on Item, so every viewer shares it and each new viewer
    	// replaces it.
    	Item.xdocRender = new DocRenderer();
    }

    public XDocViewer() {
		// Passes a null applet, as main does for the desktop window.
		this(null);
	}

	/**
	 * Remembers the chosen path in filePath so the next dialog and save() start from it;
	 * cancelling leaves filePath unchanged and loads nothing.
	 */
	public void open() {
	    FileChooser chooser = new FileChooser();
	    chooser.setSelectedPath(filePath);
	    chooser.setDialogTitle(Messages.get("swing.Open"));
	    chooser.setFileFilter(new ExtensionFilter(Loader.getExtensions()));
	    if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	        filePath = chooser.getSelectedPath();
	    	open(filePath);
	    }
    }
    
	/** 打开文档 */
	public void open(final XDoc doc) {
    	// Layout runs off the event thread, and done() only attaches the Jpd, so the display
    	// changes only after the whole document has been laid out and closed.
    	new BackgroundTask(this){
    		private Jpd jpd;
    		public void doInBackground() throws Exception {
    			//视图文件
    			document = doc.getModel();
		    	// Pages are collected from the result of RowFactory.run on the model rather than
		    	// from the raw model; the collector is stored on the model after the metadata is
		    	// copied.
		    	PageCollector collector = new PageCollector(RowFactory.run(document)); //按运行结果布局
		    	
		    	PageLayout layout = document.getLayout();
		    	
		    	//视图对象
		    	jpd = new Jpd(layout.width, layout.height);
		    	// The title falls back to "XDOC" when the model has none.
		    	jpd.setTitle(document.getString("title", "XDOC")); //标题
		    	jpd.setAuthor(document.getInfo().getAuthor()); //作者
		    	jpd.setOrganization(document.getInfo().getOrganization()); //机构
		    	jpd.setDescription(document.getInfo().getDescription()); //描述
		    	jpd.setThumb(PageDrawer.image(document.getThumb(), document)); //缩略图
		    	jpd.setPrintBack(PageDrawer.image(document.getPrintBack(), document)); //打印背景
		    	document.collector = collector;
		    	
		    	//写入页面
		    	try {
			    	// The document's XML source is stored inside the Jpd as UTF-8 bytes, and the
			    	// model's file path is recorded beside it.
			    	OutputStream stream = jpd.addSource();
			    	stream.write(doc.toXml().getBytes("UTF-8"));
			    	stream.flush();
			    	stream.close();
			    	jpd.sourcePath = document.filePath;
			    	
			    	//遍历图元
			    	for(int i=0; i<collector.getPageCount(); i++) {
			    		// The status text is one-based: the first page, i = 0, reports "1".
			    		setStatus(Messages.format("doc.LayoutPage", String.valueOf(i+1)));//布局页
			    		JpdPage page = (JpdPage)jpd.addPage();
			    		// For each page, the collector's fields, links and shapes lists are read
			    		// right after fillPage(page, i) and copied onto that page; page.dispose()
			    		// ends the page before the next one is added.
			    		collector.fillPage(page, i);
			    		
			    		for(int f=0; f<collector.fields.size(); f++) {
			    			PageEntry entry = (PageEntry)collector.fields.get(f);
				    		page.addField(entry.name, entry.value);
			    		}
			    		for(int f=0; f<collector.links.size(); f++) {
			    			PageEntry entry = (PageEntry)collector.links.get(f);
				    		page.addLink(entry.name, entry.value);
			    		}
			    		
			    		for(int f=0; f<collector.shapes.size(); f++) { //内容
			    			DocShape shape = (DocShape)collector.shapes.get(f);
			    			PageDrawer.draw(page, shape);
			    		}
			    		page.dispose();
			    	}
			    	
			    	// The backdrop is drawn once for the whole Jpd, after all pages exist.
			    	PageDrawer.drawBackdrop(jpd, document.backdrop, document); //背景
		    	} catch (Exception e) {
		    		// The error is shown (onError) and the partial pages are not.
		    		jpd.close();
		    		throw e;
		    	}

		    	//关闭文档
		    	try {
					// On success the Jpd is closed here, and an IOException from closing is
					// ignored, so done() still attaches it.
					jpd.close();
				} catch (IOException ignored) {
				}
    		}
    		
			public void done() {
				jpd.setViewer(XDocViewer.this);
			}
    	}.execute();
	}
	
	/** 打开XDoc文件 */
	public void open(String url) {
		// An empty format string is passed on to DocIO.read.
		open(url, "");
	}
	
	/** 打开XDoc文件 */
	public void open(final String url, final String format) {
        new BackgroundTask(this){
        	private XDoc loaded;
        	
			public void doInBackground() throws Exception {
		    	setStatus(Messages.get("doc.Reading"));//读取数据
		    	// Reading runs in the background; done() then starts the layout task with the
		    	// loaded XDoc.
		    	loaded = new XDoc(DocIO.read(url, format));
			}
        	
			public void done() {
				open(loaded);
			}
    	}.execute();
	}
	
	/** 打开XDoc流 */
	public void open(final InputStream stream, final String format) {
        new BackgroundTask(this){
        	private XDoc loaded;
        	
            public void doInBackground() throws Exception {
		    	setStatus(Messages.get("doc.Reading"));//读取数据
		    	// Same two-step flow as the URL form.
		    	loaded = new XDoc(DocIO.readStream(stream, format));
			}
        	
			public void done() {
				open(loaded);
			}
    	}.execute();
	}
	
	/** 保存文件 */
	public void save() {
	    // The dialog starts at the last opened or saved path.
	    JFileChooser fileChooser = DocSaver.createChooser();
	    fileChooser.setSelectedFile(new File(filePath)); //选择初始目录
	    fileChooser.setDialogTitle(Messages.get("swing.Save")); //保存
    	if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
    		filePath = fileChooser.getSelectedFile().getPath(); //保存路径
    		// A name with no dot gets the text of the selected FormatFilter appended; for example
    		// "report" with a filter whose toString() is ".pdf" becomes "report.pdf". A name such
    		// as "v1.2 notes" is kept as typed.
    		if(fileChooser.getSelectedFile().getName().indexOf(".") < 0) {
    			if(fileChooser.getFileFilter() instanceof FormatFilter) {
    				filePath += fileChooser.getFileFilter().toString(); //追加扩展名
    			}
    		}
		    DocSaver.save(this, document, filePath);
		}
	}
    
	public void about() {
		StringBuffer desc = new StringBuffer();
        // The about box shows the version, a web link and a mail link as HTML, with the logo icon.
        desc.append("<html><b>XDOC ").append(Messages.get("doc.Viewer")).append(" ").append(Version.VERSION); //查看器
        desc.append("</b><br>") ;
        desc.append("<a href=\"").append("http://www.docviewer.example").append("\">").append("http://www.docviewer.example").append("</a><br>");
        desc.append("<a href=\"mailto:").append("support@docviewer.example").append("\">").append("support@docviewer.example").append("</a><br>");
    	Dialogs.showHtml(this, desc.toString(), Resource.getIcon("logo"));
	}
    
	public static void main(String[] args) {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	        // The look and feel comes from AppConfig, defaulting to "cross", and is set before
    	        // SysMgr.init().
    	        SysMgr.setProperty("userLookAndFeel", AppConfig.get("lookAndFeel", "cross"));
    			SysMgr.init();
		    	JFrame frame = new JFrame("XDOC" + Messages.get("doc.Viewer")); // 查看器
		    	XDocViewer viewer = new XDocViewer();
		    	frame.getContentPane().add(viewer);
		        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                AppletIcons.register(frame);
	            frame.setVisible(true);
	            // The 800x600 bounds are the restored size; the frame is then maximized.
	            frame.setBounds(0,0,800,600);
	            frame.setIconImage(Resource.getIcon("xdoc").getImage());
	            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
			    // The first command-line argument, if any, is opened as a document path or URL.
			    if(args.length > 0) {
			    	viewer.open(args[0]);
			    }
    		}
    	});
	}
}
