package com.hg.doc;

import com.hg.doc.model.VariablePanel;
import com.hg.doc.outline.ElementNode;
import com.hg.doc.outline.OutlinePanel;
import com.hg.swing.ActionEntry;
import com.hg.swing.AppletIcons;
import com.hg.swing.Dialogs;
import com.hg.swing.ExtensionFilter;
import com.hg.swing.Resource;
import com.hg.swing.WorkTask;
import com.hg.swing.xmltree.XmlPanel;
import com.hg.swing.xmltree.XmlTextHandler;
import com.hg.util.AppInfo;
import com.hg.util.Messages;
import com.hg.util.StringCodec;
import com.hg.util.SysMgr;
import com.hg.xdoc.Version;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The document editor: a tab (DocPage) for each open document, the menu and tool bars, and the
 * side panels, which follow the current tab. Its actions and tasks are the DocBuilder$N classes.
 */
public class DocBuilder extends JPanel implements WindowListener {
	public JFrame hostFrame;
	/**
	 * The current document has changes not saved yet; each document keeps its own flag in
	 * DocModel.modified while another tab is shown.
	 */
	public boolean modified;
	public String user = "";
	public DocWorkspace serverPanel;
	public DocumentTreePanel docPanel;
	public VariablePanel varPanel;
	public OutlinePanel outline;
	public PropertyPanel propertyPanel;
	public ParamPanel paramPanel;
	public XmlPanel xmlPanel;
	public SidePanel sidePanel;
	public DocToolBar docToolBar;
	public DataTab dataTab;
	private SvgPanel svgPanel;

	private JTabbedPane tabs = new JTabbedPane();
	private JTabbedPane sideTabs = new JTabbedPane();
	private JSplitPane split;
	private JPanel north = new JPanel(new BorderLayout());
	private JMenuBar menuBar = new JMenuBar();
	private JToolBar toolBar = new JToolBar();
	private JMenu recentMenu;
	private JMenu lafMenu;
	private JMenuItem fullScreenItem;
	private ArrayList newItems = new ArrayList();
	private boolean exitOnClose;
	private boolean ready;
	/** The page shown before the current one, whose modified flag is kept on a tab change. */
	private DocPage lastPage;
	/** The page a save task writes, told apart from the current page when afterSave runs. */
	private DocPage savingPage;
	private ArrayList recent = new ArrayList();
	private String lastDir;
	private int untitled;
	private static final String[] VIEW_TYPES = {"text", "table", "page", "web"};
	/** Document formats: saving in one makes it the page's path; the others are exports. */
	private static final String LOCAL_FORMATS = ",xdoc,xml,json,";

	public DocBuilder() {
		super(new BorderLayout());
		lastDir = AppConfig.get("lastDir", SysMgr.getProperty("user.home", "."));
		String[] r = AppConfig.get("recent").split("\\|");
		for (int i = 0; i < r.length; i++) {
			if (r[i].length() > 0) {
				recent.add(r[i]);
			}
		}
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				tabChanged();
			}
		});
		addPage(new DocModel(), null, "");

		docPanel = new DocumentTreePanel(this);
		varPanel = new VariablePanel(this);
		outline = new OutlinePanel();
		outline.tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showOutlineEntry(e.getNewLeadSelectionPath());
			}
		});
		propertyPanel = new PropertyPanel();
		paramPanel = new ParamPanel();
		xmlPanel = new XmlPanel();
		xmlPanel.actionTarget = new XmlTextHandler(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dataEdited(e.getActionCommand());
			}
		});
		dataTab = new DataTab(xmlPanel);
		sidePanel = new SidePanel(this);
		docToolBar = new DocToolBar(this);
		svgPanel = new SvgPanel();
		serverPanel = new DocWorkspace(this);

		sideTabs.addTab(Messages.get("doc.b.Controls"), new JScrollPane(sidePanel));
		sideTabs.addTab(Messages.get("doc.b.Items"), docPanel);
		sideTabs.addTab(Messages.get("doc.b.Variables"), varPanel);
		sideTabs.addTab(Messages.get("doc.b.Attributes"), propertyPanel);
		sideTabs.addTab(Messages.get("doc.b.Params"), paramPanel);
		sideTabs.addTab(Messages.get("doc.Outline"), outline);
		sideTabs.addTab(Messages.get("doc.b.Data"), dataTab);
		sideTabs.addTab(Messages.get("doc.b.Images"), svgPanel);
		sideTabs.addTab(Messages.get("doc.Server"), serverPanel);
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideTabs, tabs);
		split.setDividerSize(6);
		split.setDividerLocation(Integer.parseInt(AppConfig.get("divider", "240")));

		buildMenus();
		north.add(menuBar, BorderLayout.NORTH);
		JPanel bars = new JPanel(new BorderLayout());
		bars.add(toolBar, BorderLayout.WEST);
		bars.add(docToolBar, BorderLayout.CENTER);
		north.add(bars, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		ready = true;
		tabChanged();
	}

	private static ImageIcon icon(String name) {
		return Resource.getIcon(name);
	}

	private JMenuItem item(JMenu menu, Action a, int key) {
		JMenuItem it = menu.add(a);
		if (key != 0) {
			it.setAccelerator(KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK));
		}
		return it;
	}

	private void buildMenus() {
		Action template = new DocBuilder$16(this, Messages.get("doc.b.Template"), icon("new"), this);
		Action run = new DocBuilder$17(this, Messages.get("doc.b.Run"), icon("run"), this);
		Action close = new DocBuilder$18(this, Messages.get("swing.Close"), icon("close"), this);
		Action save = new DocBuilder$19(this, Messages.get("swing.Save"), icon("save"), this);
		Action saveAs = new DocBuilder$20(this, Messages.get("doc.b.SaveAs"), icon("saveas"), this);
		Action print = new DocBuilder$21(this, Messages.get("doc.b.Print"), icon("print"), this);
		Action input = new DocBuilder$22(this, Messages.get("doc.b.OpenUrl"), icon("input"), this);
		Action about = new DocBuilder$23(this, Messages.get("doc.b.About"), icon("about"), this);
		Action props = new DocBuilder$24(this, Messages.get("doc.b.Properties"), icon("builder"), this);
		Action aboutDialog = new DocBuilder$25(this, Messages.get("doc.b.AboutDialog"), icon("help"), this);
		Action open = new ActionEntry(Messages.get("swing.Open"), icon("open"), this) {
			public void actionPerformed(ActionEvent e) {
				open(false);
			}
		};

		JMenu file = new JMenu(Messages.get("swing.File"));
		JMenu newMenu = new JMenu(Messages.get("doc.b.New"));
		for (int i = 0; i < VIEW_TYPES.length; i++) {
			final String type = VIEW_TYPES[i];
			newMenu.add(new ActionEntry(Messages.get("doc.b.New_" + type), null, this) {
				public void actionPerformed(ActionEvent e) {
					openViewType(type);
				}
			});
		}
		file.add(newMenu);
		newItems.add(newMenu);
		newItems.add(item(file, template, KeyEvent.VK_N));
		newItems.add(item(file, open, KeyEvent.VK_O));
		newItems.add(item(file, input, 0));
		recentMenu = new JMenu(Messages.get("doc.b.Recent"));
		file.add(recentMenu);
		updateRecentMenu();
		file.addSeparator();
		item(file, save, KeyEvent.VK_S);
		item(file, saveAs, 0);
		item(file, close, KeyEvent.VK_W);
		file.addSeparator();
		item(file, print, KeyEvent.VK_P);
		item(file, new ActionEntry(Messages.get("doc.Share"), icon("share"), this) {
			public void actionPerformed(ActionEvent e) {
				share();
			}
		}, 0);
		menuBar.add(file);

		JMenu doc = new JMenu(Messages.get("doc.b.Document"));
		item(doc, run, KeyEvent.VK_R);
		item(doc, new ActionEntry(Messages.get("doc.RunForm"), null, this) {
			public void actionPerformed(ActionEvent e) {
				runDocument(true);
			}
		}, 0);
		item(doc, props, 0);
		doc.addSeparator();
		item(doc, new ActionEntry(Messages.get("doc.Filter"), icon("filter"), this) {
			public void actionPerformed(ActionEvent e) {
				showFilterDialog();
			}
		}, 0);
		item(doc, new ActionEntry(Messages.get("doc.FormatDict"), null, this) {
			public void actionPerformed(ActionEvent e) {
				editFormatDict();
			}
		}, 0);
		item(doc, new ActionEntry(Messages.get("doc.b.NewWindow"), null, this) {
			public void actionPerformed(ActionEvent e) {
				openInWindow();
			}
		}, 0);
		menuBar.add(doc);

		JMenu view = new JMenu(Messages.get("doc.b.View"));
		item(view, new ActionEntry(Messages.get("doc.b.Presentation"), null, this) {
			public void actionPerformed(ActionEvent e) {
				enterPresentation(!presentation);
			}
		}, 0);
		fullScreenItem = item(view, new ActionEntry(Messages.get("doc.b.FullScreen"), null, this) {
			public void actionPerformed(ActionEvent e) {
				toggleFullScreen();
			}
		}, 0);
		lafMenu = new JMenu(Messages.get("doc.b.Laf"));
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < lafs.length; i++) {
			final String cls = lafs[i].getClassName();
			lafMenu.add(new ActionEntry(lafs[i].getName(), null, this) {
				public void actionPerformed(ActionEvent e) {
					setLookAndFeel(cls);
				}
			});
		}
		view.add(lafMenu);
		menuBar.add(view);

		JMenu help = new JMenu(Messages.get("doc.b.Help"));
		help.add(about);
		help.add(aboutDialog);
		menuBar.add(help);

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		newItems.add(toolBar.add(template));
		newItems.add(toolBar.add(open));
		toolBar.add(save);
		toolBar.add(print);
		toolBar.addSeparator();
		toolBar.add(run);
		toolBar.add(props);
		AppletIcons.styleToolBar(toolBar);
		setRecentVisible(false);
	}

	public static String getAppName() {
		return Messages.get("doc.b.AppName") + " " + Version.VERSION;
	}

	public int getTabCount() {
		return tabs.getTabCount();
	}

	public int getSelectedTabIndex() {
		return tabs.getSelectedIndex();
	}

	public void selectTab(int index) {
		if (index >= 0 && index < tabs.getTabCount()) {
			tabs.setSelectedIndex(index);
		}
	}

	public DocPage getCurrentPage() {
		return (DocPage) tabs.getSelectedComponent();
	}

	public DocModel getCurrentDoc() {
		DocPage page = getCurrentPage();
		return page == null ? null : page.getModel();
	}

	public SvgPanel getSvgPanel() {
		return svgPanel;
	}

	private DocPage getPage(int i) {
		return (DocPage) tabs.getComponentAt(i);
	}

	/**
	 * Opens a tab for the model. Without a name the file name of the path is used, or a new
	 * "untitled" name.
	 */
	private DocPage addPage(DocModel doc, String name, String path) {
		if (path == null) {
			path = "";
		}
		if (name == null) {
			name = path.length() > 0 ? nameOf(path) : Messages.get("doc.b.Untitled") + (++untitled);
		}
		DocPage page = new DocPage(this, doc, name, path);
		tabs.addTab(name, page);
		tabs.setSelectedComponent(page);
		return page;
	}

	private static String nameOf(String path) {
		String s = path.replace('\\', '/');
		if (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/**
	 * Keeps the side panels, the modified flag and the titles in step with the current tab.
	 */
	private void tabChanged() {
		DocPage page = getCurrentPage();
		if (lastPage != null && lastPage != page && modified) {
			lastPage.getModel().modified = true;
		}
		if (lastPage != page) {
			modified = page != null && page.getModel().modified;
		}
		lastPage = page;
		if (!ready) {
			return;
		}
		DocModel doc = page == null ? null : page.getModel();
		DocState.current = new DocState(this, doc);
		if (doc != null) {
			docPanel.setDocument(doc);
			varPanel.setDocument(doc);
			outline.setDocument(doc);
			propertyPanel.setDocument(doc);
			paramPanel.setDocument(doc);
		}
		dataTab.setDocument(doc);
		updateTitles();
	}

	/**
	 * Called after the current document was changed outside its page view (an inserted control,
	 * new settings): the panels show it again.
	 */
	public void documentChanged() {
		lastPage = null;
		tabChanged();
	}

	public void updateTitles() {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			DocPage p = getPage(i);
			boolean mod = p.getModel().modified || (p == getCurrentPage() && modified);
			tabs.setTitleAt(i, mod ? p.pageInfo.name + " *" : p.pageInfo.name);
			tabs.setToolTipTextAt(i, p.pageInfo.path.length() > 0 ? p.pageInfo.path : null);
		}
		if (hostFrame != null) {
			DocPage p = getCurrentPage();
			hostFrame.setTitle(p == null ? getAppName() : p.pageInfo.name + " - " + getAppName());
		}
	}

	/**
	 * The data of the XML panel was edited: the document takes the new XML text.
	 */
	private void dataEdited(String xml) {
		DocModel doc = getCurrentDoc();
		if (doc != null) {
			doc.data = xml;
			doc.modified = true;
			modified = true;
			updateTitles();
		}
	}

	public void openViewType(String viewType) {
		DocModel doc = new DocModel();
		doc.setViewType(viewType);
		// the signed-in user (XDocBuilder.setUser) is the author of new documents
		if (user != null && user.length() > 0) {
			doc.info.author = user;
		}
		AppConfig.put("viewType", viewType);
		addPage(doc, null, "");
	}

	/**
	 * A new document of the view type used last (page at first).
	 */
	public void openTemplate() {
		openViewType(AppConfig.get("viewType", "page"));
	}

	/**
	 * Opens a local file chosen by the user; with asNew the document opens as a new, unsaved one.
	 */
	public void open(boolean asNew) {
		FileChooser chooser = new FileChooser(lastDir);
		chooser.setFileFilter(new ExtensionFilter(Loader.getExtensions()));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		lastDir = chooser.getSelectedFile().getParent();
		Object result = new DocBuilder$5(this, chooser).execute();
		if (!(result instanceof DocModel)) {
			Dialogs.showMessage(this, Messages.format("doc.b.CanNotOpen", path));
			return;
		}
		openAt((DocModel) result, path, asNew);
	}

	/**
	 * Opens a server ("./") or local document; errors are shown. The form is the import format
	 * ("" for the document's own).
	 */
	public void open(String path, String format) {
		openDocWithError(path, format, false);
	}

	/**
	 * Reads the source at once and opens it; a failure is thrown to the caller.
	 */
	public void openDoc(String source, String format) throws Exception {
		openAt(Loader.load(source, format), source, false);
	}

	/**
	 * Reads the source in the background (DocBuilder$26); openLoaded shows it, or the error.
	 */
	public void openDocWithError(String source, String format, boolean openNew) {
		new DocBuilder$26(this, this, source, format, "", openNew).launch();
	}

	/**
	 * Reads a document of the server or the web in the background. data is XML data for the
	 * document ("" or "{}" for none).
	 */
	public void openRemoteDoc(String source, String format, String data, boolean openNew) {
		new DocBuilder$26(this, this, source, format, data, openNew).launch();
	}

	/**
	 * The end of DocBuilder$26. With an exception nothing opens and the error is shown. openNew
	 * opens the document as a new one (a template); XML data in template replaces the data.
	 */
	public void openLoaded(String source, String template, boolean openNew, DocModel doc, Exception ex) {
		if (ex != null || doc == null) {
			Dialogs.showError(this, ex != null ? ex : new Exception(Messages.format("doc.b.CanNotOpen", source)));
			return;
		}
		if (template != null && template.trim().startsWith("<")) {
			doc.data = template.trim();
		}
		openAt(doc, source, openNew);
	}

	/**
	 * Opens a tab for the document: as a new one with no path, else under the path, which goes to
	 * the recent files.
	 */
	private void openAt(DocModel doc, String path, boolean asNew) {
		if (asNew) {
			doc.filePath = "";
			addPage(doc, null, "");
		}
		else {
			doc.filePath = path;
			addPage(doc, null, path);
			addRecent(path);
		}
	}

	/**
	 * Opens a tab for a model that is already loaded, under its file path.
	 */
	public void openModel(DocModel doc) {
		addPage(doc, null, doc.filePath);
	}

	/**
	 * Shows a loaded model: in presentation mode in the current tab, else in a new one.
	 */
	public void showDoc(DocModel doc) {
		DocPage page = getCurrentPage();
		if (presentation && page != null) {
			page.setModel(doc);
			page.pageInfo.path = doc.filePath == null ? "" : doc.filePath;
			modified = doc.modified;
			documentChanged();
		}
		else {
			openModel(doc);
		}
	}

	/**
	 * Asks for the address of a document (a file, a URL or a "./" server path) and opens it.
	 */
	public void showInputDialog() {
		String source = Dialogs.input(this, Messages.get("doc.b.InputUrl"));
		if (source != null && source.trim().length() > 0) {
			openDocWithError(source.trim(), "", false);
		}
	}

	private void addRecent(String path) {
		recent.remove(path);
		recent.add(0, path);
		while (recent.size() > 8) {
			recent.remove(recent.size() - 1);
		}
		updateRecentMenu();
	}

	private void updateRecentMenu() {
		if (recentMenu == null) {
			return;
		}
		recentMenu.removeAll();
		for (int i = 0; i < recent.size(); i++) {
			final String path = (String) recent.get(i);
			recentMenu.add(new ActionEntry(path, null, this) {
				public void actionPerformed(ActionEvent e) {
					openDocWithError(path, "", false);
				}
			});
		}
	}

	private static String formatOf(String path) {
		String name = nameOf(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1).toLowerCase() : "xdoc";
	}

	/**
	 * The task that writes the document to path: the server panel for "./" paths, the server's
	 * PDF when a server is set (a window it started has no PDF library), else the local writers.
	 */
	private WorkTask saveTask(DocModel doc, String path) {
		String format = formatOf(path);
		if (path.startsWith("./")) {
			return new DocBuilder$2(this, this, doc, path, format);
		}
		if (format.equals("pdf") && SysMgr.getProperty("serverUrl").length() > 0) {
			return new DocBuilder$3(this, this, doc, path, format);
		}
		return new DocBuilder$4(this, this, doc, path, format);
	}

	/**
	 * The path to save a page to, chosen by the user; null when cancelled.
	 */
	private String choosePath(DocPage page) {
		FileChooser chooser = new FileChooser(lastDir);
		String path = page.pageInfo.path;
		chooser.setSelectedFile(new File(lastDir, path.length() > 0 && !path.startsWith("./") ? nameOf(path) : page.pageInfo.name + ".xdoc"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = chooser.getSelectedFile();
		lastDir = f.getParent();
		return f.getName().indexOf('.') < 0 ? f.getPath() + ".xdoc" : f.getPath();
	}

	/**
	 * Saves the current document to its path (asking for one when it has none, or with saveAs).
	 */
	public void saveDoc(boolean saveAs) {
		DocPage page = getCurrentPage();
		if (page == null) {
			return;
		}
		String path = page.pageInfo.path;
		if (saveAs || path.length() == 0 || path.indexOf("://") > 0) {
			path = choosePath(page);
			if (path == null) {
				return;
			}
		}
		savingPage = page;
		saveTask(page.getModel(), path).launch();
	}

	/**
	 * Saves a page before it closes, at once; false when cancelled or failed.
	 */
	private boolean saveNow(DocPage page) {
		String path = page.pageInfo.path;
		if (path.length() == 0 || path.indexOf("://") > 0) {
			path = choosePath(page);
			if (path == null) {
				return false;
			}
		}
		try {
			savingPage = page;
			WorkTask task = saveTask(page.getModel(), path);
			task.work();
			task.finish();
			return true;
		}
		catch (Exception e) {
			Dialogs.showError(this, e);
			return false;
		}
	}

	/**
	 * A save task has written url. A document format becomes the page's path and name and clears
	 * the modified state; another format (an export) changes nothing of the page.
	 */
	public void afterSave(String url, String format) {
		DocPage page = savingPage != null && tabs.indexOfComponent(savingPage) >= 0 ? savingPage : getCurrentPage();
		savingPage = null;
		if (page == null) {
			return;
		}
		if (url.startsWith("./") || LOCAL_FORMATS.indexOf("," + format + ",") >= 0) {
			page.pageInfo.path = url;
			page.pageInfo.name = nameOf(url);
			page.getModel().filePath = url;
			page.getModel().modified = false;
			if (page == getCurrentPage()) {
				modified = false;
			}
			if (!url.startsWith("./")) {
				addRecent(url);
			}
		}
		updateTitles();
	}

	/**
	 * After a save to the server (DocBuilder$55): opens the document's report or form page of
	 * the server in the browser.
	 */
	public static void openServerPage(DocBuilder builder, String url, boolean form, String format) {
		ParamBuilder client = builder.serverPanel.client;
		StringBuffer path = new StringBuffer(client.getServiceUrl());
		path.append("?_func=").append(form ? "form" : "pdoc");
		String key = client.getKey();
		if (key.length() > 0) {
			path.append("&_key=").append(key);
		}
		path.append("&_xdoc=").append(StringCodec.urlEncode(url));
		path.append("&_format=").append(format);
		AppletIcons.openUrl(path.toString());
	}

	private boolean isModified(DocPage page) {
		return page.getModel().modified || (page == getCurrentPage() && modified);
	}

	/**
	 * Closes a page; with ask a modified one asks whether to save first. False when cancelled.
	 */
	private boolean closePage(DocPage page, boolean ask) {
		if (ask && isModified(page)) {
			tabs.setSelectedComponent(page);
			int answer = JOptionPane.showConfirmDialog(this, Messages.format("doc.b.SaveChanges", page.pageInfo.name),
					getAppName(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			if (answer == JOptionPane.YES_OPTION && !saveNow(page)) {
				return false;
			}
		}
		if (page.pageInfo.ownerFrame != null) {
			page.pageInfo.ownerFrame.dispose();
		}
		if (page == lastPage) {
			lastPage = null;
			modified = false;
		}
		tabs.remove(page);
		if (getCurrentPage() != null) {
			getCurrentPage().requestFocus();
		}
		return true;
	}

	public void closeTab(boolean ask) {
		DocPage page = getCurrentPage();
		if (page != null) {
			closePage(page, ask);
		}
	}

	public void closeCurrentTab() {
		closeTab(true);
	}

	private boolean closeAll(boolean ask) {
		while (tabs.getTabCount() > 0) {
			if (!closePage(getPage(tabs.getTabCount() - 1), ask)) {
				return false;
			}
		}
		return true;
	}

	public void closeAllTabs() {
		closeAll(true);
	}

	public void setExitOnClose(boolean exitOnClose) {
		this.exitOnClose = exitOnClose;
	}

	/**
	 * Closes the separate frames of the pages and the open dialogs; the tabs stay.
	 */
	public void shutdownViews() {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			DocPage p = getPage(i);
			if (p.pageInfo.ownerFrame != null) {
				p.pageInfo.ownerFrame.dispose();
			}
		}
		if (filterDialog != null) {
			filterDialog.dispose();
			filterDialog = null;
		}
	}

	public void saveSettings() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < recent.size(); i++) {
			buf.append(i > 0 ? "|" : "").append(recent.get(i));
		}
		AppConfig.put("recent", buf.toString());
		AppConfig.put("lastDir", lastDir);
		AppConfig.put("divider", String.valueOf(split.getDividerLocation()));
		AppConfig.put("lookAndFeel", UIManager.getLookAndFeel().getClass().getName());
	}

	/**
	 * The window closes when every document is closed (a modified one asks first); with
	 * setExitOnClose(true) the program ends, otherwise the frame can be shown again.
	 */
	public void windowClosing(WindowEvent e) {
		if (!closeAll(true)) {
			return;
		}
		saveSettings();
		shutdownViews();
		e.getWindow().dispose();
		if (exitOnClose) {
			System.exit(0);
		}
		openTemplate();
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Runs the current document. A server document ("./") is saved to the server and opened as
	 * its report (or with form, its form) in the browser; another runs here, through RowFactory,
	 * and its result (with the parameters of the
	 * parameter panel) opens in a new tab.
	 */
	public void runDocument(boolean form) {
		DocPage page = getCurrentPage();
		if (page == null) {
			return;
		}
		if (page.pageInfo.path.startsWith("./")) {
			savingPage = page;
			new DocBuilder$55(this, this, page.getModel(), page.pageInfo.path, form, "").launch();
			return;
		}
		try {
			DocModel result = RowFactory.run(page.getModel(), paramPanel.getParams());
			result.modified = false;
			addPage(result, Messages.get("doc.b.Result") + "-" + page.pageInfo.name, "");
		}
		catch (Exception e) {
			Dialogs.showError(this, e);
		}
	}

	public void printDoc() {
		DocModel doc = getCurrentDoc();
		if (doc == null) {
			return;
		}
		try {
			final List pages = PageDrawer.render(doc);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(doc.getTitle());
			job.setPrintable(new Printable() {
				public int print(Graphics g, PageFormat pf, int index) {
					return printPage(pages, g, pf, index);
				}
			});
			if (job.getPrintService() == null) {
				throw new java.awt.print.PrinterException(Messages.get("jpd.NoPrinter"));
			}
			if (job.printDialog()) {
				job.print();
			}
		}
		catch (Exception e) {
			Dialogs.showError(this, e);
		}
	}

	/**
	 * Draws one page image into the printable area, scaled down to fit.
	 */
	private static int printPage(List pages, Graphics g, PageFormat pf, int index) {
		if (index >= pages.size()) {
			return Printable.NO_SUCH_PAGE;
		}
		BufferedImage img = (BufferedImage) pages.get(index);
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double scale = Math.min(1, Math.min(pf.getImageableWidth() / img.getWidth(), pf.getImageableHeight() / img.getHeight()));
		g2.scale(scale, scale);
		g2.drawImage(img, 0, 0, null);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * The selected element of the current page (or the document when none is selected), which
	 * the filter and format dialogs write to.
	 */
	public EditTarget getCurrentEditTarget() {
		DocPage page = getCurrentPage();
		if (page == null) {
			return null;
		}
		if (editTarget == null || editTarget.model != page.getModel()) {
			editTarget = new EditTarget(page.getModel(), page.getSelectedElement());
		}
		return editTarget;
	}

	private EditTarget editTarget;

	/**
	 * Makes target the current one; with refresh its page shows the written values, without the
	 * panels being told of a change.
	 */
	public void setTargetQuietly(EditTarget target, boolean refresh) {
		editTarget = target;
		modified = true;
		DocPage page = getCurrentPage();
		if (refresh && page != null) {
			page.reload();
		}
		updateTitles();
	}

	private FilterDialog filterDialog;

	private void showFilterDialog() {
		if (getCurrentPage() == null) {
			return;
		}
		editTarget = null;
		DocState.loadFilters();
		if (filterDialog == null) {
			filterDialog = new FilterDialog(this);
		}
		EditTarget target = getCurrentEditTarget();
		// an element without a filter shows the first entry, "none"
		Object filter = target.getValue(":filter");
		Object param = target.getValue(":filterParam");
		filterDialog.selectFilter(filter == null ? "" : filter.toString(), param == null ? "" : param.toString());
		filterDialog.setVisible(true);
	}

	/**
	 * Selects the control of an outline entry's element on the current page and scrolls it into view.
	 */
	private void showOutlineEntry(TreePath path) {
		DocPage page = getCurrentPage();
		Object item = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (page != null && page.getEditorView() != null && item instanceof ElementNode) {
			page.getEditorView().selectElement(((ElementNode) item).element.element);
		}
	}

	private void editFormatDict() {
		if (getCurrentPage() == null) {
			return;
		}
		editTarget = null;
		EditTarget target = getCurrentEditTarget();
		Object format = target.getValue("format");
		String dict = new FormatDictDialog(this).edit(format == null ? "" : format.toString());
		if (dict != null) {
			target.putValue("format", dict);
			setTargetQuietly(target, true);
		}
	}

	/**
	 * Edits the current document in a frame of its own (a second builder on the same model);
	 * DocBuilder$6 saves it when that frame closes.
	 */
	public void openInWindow() {
		DocPage page = getCurrentPage();
		if (page == null) {
			return;
		}
		DocBuilder builder = new DocBuilder();
		builder.closeAll(false);
		DocPage copy = builder.addPage(page.getModel(), page.pageInfo.name, page.pageInfo.path);
		JFrame frame = new JFrame(page.pageInfo.name + " - " + getAppName());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().add(builder);
		copy.pageInfo.ownerFrame = frame;
		page.pageInfo.ownerFrame = frame;
		frame.addWindowListener(new DocBuilder$6(this, builder, frame));
		frame.setBounds(40, 40, 800, 600);
		frame.setVisible(true);
	}

	private void share() {
		if (getCurrentPage() == null) {
			return;
		}
		ShareDialog dialog = new ShareDialog(this);
		dialog.setVisible(true);
		if (dialog.confirmed) {
			new DocBuilder$51(this, this, dialog).launch();
		}
	}

	/**
	 * Presentation mode shows only the pages: no menus, tool bars or side panels.
	 */
	public void enterPresentation(boolean on) {
		north.setVisible(!on);
		sideTabs.setVisible(!on);
		split.setDividerSize(on ? 0 : 6);
		if (!on) {
			split.setDividerLocation(240);
		}
		split.setVisible(true);
		split.setEnabled(!on);
		presentation = on;
		revalidate();
	}

	private boolean presentation;

	/**
	 * Simple mode edits one given document: no side panels and no entries that open others.
	 */
	public void setSimpleMode(boolean simple) {
		sideTabs.setVisible(!simple);
		split.setDividerSize(simple ? 0 : 6);
		for (int i = 0; i < newItems.size(); i++) {
			((java.awt.Component) newItems.get(i)).setVisible(!simple);
		}
		revalidate();
	}

	/**
	 * Shows or hides the recent documents and look and feel menus.
	 */
	public void setRecentVisible(boolean visible) {
		recentMenu.setVisible(visible);
		lafMenu.setVisible(visible);
	}

	public void setFullScreenVisible(boolean visible) {
		fullScreenItem.setVisible(visible);
	}

	private void toggleFullScreen() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w == null) {
			return;
		}
		GraphicsDevice device = w.getGraphicsConfiguration().getDevice();
		device.setFullScreenWindow(device.getFullScreenWindow() == w ? null : w);
	}

	private void setLookAndFeel(String className) {
		try {
			UIManager.setLookAndFeel(className);
			Window w = SwingUtilities.getWindowAncestor(this);
			SwingUtilities.updateComponentTreeUI(w != null ? w : this);
			AppConfig.put("lookAndFeel", className);
		}
		catch (Exception e) {
			Dialogs.showError(this, e);
		}
	}

	public void showAbout() {
		JOptionPane.showMessageDialog(this, getAppName(), Messages.get("doc.b.About"), JOptionPane.INFORMATION_MESSAGE,
				Resource.getIcon("xdoc"));
	}

	public void showAboutDialog() {
		StringBuffer html = new StringBuffer("<html><body><b>").append(getAppName()).append("</b><br>");
		html.append(Messages.get("doc.b.Version")).append(": ").append(AppInfo.version).append("<br>");
		html.append(AppInfo.companyName).append("<br>");
		html.append("<a href=\"").append(AppInfo.website).append("\">").append(AppInfo.website).append("</a><br>");
		html.append("<a href=\"mailto:").append(AppInfo.email).append("\">").append(AppInfo.email).append("</a>");
		html.append("</body></html>");
		Dialogs.showHtml(this, html.toString(), Resource.getIcon("xdoc"));
	}

	/**
	 * The editor on its own: a frame that ends the program when closed. The arguments are
	 * documents to open.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// the look and feel kept by saveSettings
				if (AppConfig.get("lookAndFeel").length() > 0) {
					SysMgr.setProperty("userLookAndFeel", AppConfig.get("lookAndFeel"));
				}
				SysMgr.init();
				JFrame frame = new JFrame(getAppName());
				AppletIcons.registerIcon(frame, Resource.getIcon("xdoc").getImage());
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				DocBuilder builder = new DocBuilder();
				builder.hostFrame = frame;
				builder.setExitOnClose(true);
				builder.setRecentVisible(true);
				frame.addWindowListener(builder);
				frame.getContentPane().add(builder);
				frame.setBounds(0, 0, 1000, 700);
				frame.setVisible(true);
				for (int i = 0; i < args.length; i++) {
					builder.openDocWithError(args[i], "", false);
				}
			}
		});
	}
}
