/*
 * Shows one server folder as a paged, searchable file table, with toolbar actions to upload,
 * download, delete, open, run documents and generate sample client code for them. The constructor
 * fixes the folder path and title; buildView assembles the widgets and ends with loadPage, which
 * hands off to PageLoader to fill entries and the table model. The page number lives in the
 * refresh button's label and the filter in the search field, and both carry over when the view is
 * rebuilt. Row actions read the selected rows from entries, join each NAME to path and call
 * workspace.client; DeleteTask and UploadTask reload the page when they finish. listEntries builds
 * child folder nodes for a lazy tree.
 */
package com.hg.doc.files;

import com.hg.doc.BaseDialog;
import com.hg.doc.DocWorkspace;
import com.hg.doc.Loader;
import com.hg.doc.Toolbar;
import com.hg.swing.AppletIcons;
import com.hg.swing.CodeEditor;
import com.hg.swing.Dialogs;
import com.hg.doc.FileChooser;
import com.hg.swing.ExtensionFilter;
import com.hg.swing.InputField;
import com.hg.swing.MapTableModel;
import com.hg.swing.Resource;
import com.hg.swing.SwingToggle;
import com.hg.util.FileCopier;
import com.hg.util.HgException;
import com.hg.util.JsonUtil;
import com.hg.util.Messages;
import com.hg.util.StringCodec;
import com.hg.util.ValueConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class FileBrowserPanel extends DocPanelBase {

	/**
	 * Supplies the server client and the editor, and serves as the parent for error and message
	 * dialogs.
	 */
	DocWorkspace workspace;
	/**
	 * Folder path on the server; empty means the root, and outside local mode a non-empty path
	 * ends with a slash so that names can be appended directly.
	 */
	public String path;
	/**
	 * Rows of the page on show, set by PageLoader; each row is cast to a HashMap and its NAME
	 * entry is read as the file name relative to path.
	 */
	List entries;
	/**
	 * When true, the constructor leaves path without the trailing slash.
	 */
	public boolean localMode;
	/**
	 * Filter text sent with each page request; buildView replaces the field but copies the old
	 * text into the new one.
	 */
	InputField searchField;
	/**
	 * Its label holds the one-based page number that currentPage parses, so the page survives a
	 * rebuild of the view.
	 */
	private JButton refreshButton;
	/**
	 * Read-only field in the bottom strip that shows the selected row's path.
	 */
	private InputField pathField;
	/**
	 * Shared by all panels and by UploadTask as the start location of file choosers; it holds the
	 * path of the last chosen or uploaded file.
	 */
	static String lastDirectory;
	JTable fileTable;
	/**
	 * Appended after the loader's document extensions to form the upload filter.
	 */
	private static String[] imageSuffixes = { ".jpg", ".png", ".gif" };

	/**
	 * Rows per page, also the page length PageLoader fetches.
	 */
	static final int PAGE_SIZE = 25;

	/**
	 * Upload filter list: document extensions first, then image suffixes.
	 */
	private static String[] allowedExtensions;

	static {
		// Concatenates the two arrays; e.g. three document extensions plus the three image
		// suffixes give six entries, with the images at indexes 3 to 5.
		String[] docExts = Loader.getDocumentExtensions();

		allowedExtensions = new String[docExts.length + imageSuffixes.length];
		for (int i = 0; i < docExts.length; i++) {
			allowedExtensions[i] = docExts[i];
		}
		for (int i = 0; i < imageSuffixes.length; i++) {
			allowedExtensions[docExts.length + i] = imageSuffixes[i];
		}
	}

	/**
	 * Opens the folder in remote mode, so a non-empty path gets its trailing slash.
	 */
	public FileBrowserPanel(DocWorkspace workspace, final String path) {
		this(workspace, path, false);
	}

	public FileBrowserPanel(DocWorkspace workspace, final String path, boolean localMode) {
		this.localMode = localMode;
		// Title is a not-connected label for the root, otherwise the last path segment, e.g.
		// reports/sales gives sales; a name without a slash is used as is.
		if (path.length() == 0) {
			title = Messages.get("doc.NotConnect");
		} else if (path.indexOf("/") >= 0) {
			title = path.substring(path.lastIndexOf("/") + 1);
		} else {
			title = path;
		}
		this.workspace = workspace;
		this.path = path;
		// The trailing slash lets children and files be named by plain concatenation:
		// reports/sales becomes reports/sales/.
		if (!this.localMode && this.path.length() > 0) {
			this.path += "/";
		}
	}

    /**
     * Lists this folder's subfolders as lazy tree nodes, each wrapping a new panel; returns an
     * empty list when not connected or not logged in, and wraps any listing error in HgException.
     */
    public ArrayList listEntries() throws HgException {
        // At the root the title becomes the service host: a URL ending in /xdoc loses those five
        // characters, and without a connection the not-connected label is used instead.
        if (path.length() == 0) {
            String host = workspace.client.getServiceUrl();
            if (host.endsWith("/xdoc")) {
                host = host.substring(0, host.length() - 5);
            }
            title = workspace.client.isConnected() ? host : Messages.get("doc.NotConnect");
        }
        if (workspace.client.isConnected() && workspace.client.isLoggedIn()) {
            try {
                List list = workspace.client.listFolders(path);
                ArrayList children = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    // Since path already ends in a slash, the child path is a plain join, and the
                    // child's constructor adds its own slash.
                    children.add(new LazyTreeNode(new FileBrowserPanel(workspace, path
                            + ((HashMap) list.get(i)).get("NAME").toString())));
                }
                return children;
            } catch (Exception e) {
                throw new HgException(e);
            }
        } else {
            return new ArrayList();
        }
    }

	/**
	 * Builds the file list view with its toolbars.
	 */
	public Component buildView() {
		// Without a connection and a login there is nothing to list, so an empty panel is returned
		// and no page is loaded.
		if (!workspace.client.isConnected()) {
			return new JPanel();
		}
		if (!workspace.client.isLoggedIn()) {
			return new JPanel();
		}

		JPanel view = new JPanel();
		AppletIcons.decorate(view);
		view.setLayout(new BorderLayout());

		// Toolbar
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// Toolbar order: upload, download, delete and edit, then after a separator the report,
		// form and code menus.
		JToolBar toolbar = new Toolbar();
		content.add(toolbar, BorderLayout.CENTER);
		toolbar.setRollover(true);

		SwingAction deleteAction = null;

		// Upload
		toolbar.add(new SwingAction(Messages.get("doc.Upload"), Resource
				.getIcon("upload"), this) {
			public void perform() {
				uploadFiles();
			}
		});
		// Download
		toolbar.add(new SwingAction(Messages.get("doc.Download"), Resource
				.getIcon("download"), this) {
			public void perform() {
				downloadSelected();
			}
		});

		// Kept in a variable so the table can bind the Delete key to this same action below.
		deleteAction = new SwingAction(Messages.get("swing.Delete"), Resource
				.getIcon("delete"), this) {
			public void perform() {
				deleteSelected();
			}
		};
		toolbar.add(deleteAction);

		toolbar.add(new SwingAction(Messages.get("swing.Edit"), Resource
				.getIcon("xdoc&edit"), this) {
			public void perform() {
				// Edit runs the selected document with _func=form and an empty format.
				openReport(true, "");
			}
		});

		toolbar.addSeparator();

		// Run report
		SwingToggle report = new SwingToggle(Messages.get("doc.RunReport"),
				"report&run");
		JMenuItem flashReport = new JMenuItem("Flash");
		flashReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReport(false, "flash");
			}
		});
		report.getDropDownMenu().add(flashReport);
		JMenuItem htmlReport = new JMenuItem("HTML");
		htmlReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReport(false, "html");
			}
		});
		report.getDropDownMenu().add(htmlReport);
		toolbar.add(report);

		// Run form
		SwingToggle form = new SwingToggle(Messages.get("doc.RunForm"),
				"report&edit");
		JMenuItem flashForm = new JMenuItem("Flash");
		flashForm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReport(true, "flash");
			}
		});
		form.getDropDownMenu().add(flashForm);
		JMenuItem htmlForm = new JMenuItem("HTML");
		htmlForm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReport(true, "html");
			}
		});
		form.getDropDownMenu().add(htmlForm);
		toolbar.add(form);

		// Sample code generation, one menu item per language ("id,label")
		SwingToggle codeToggle = new SwingToggle("\u751f\u6210\u8c03\u7528\u4ee3\u7801", "txt&gen");
		// Each pair is id,label: e.g. cs,c# gives a menu item labelled c# whose name cs later
		// becomes the lang passed to previewReport and buildSampleCode.
		String[] langs = "html,html;java,java;cs,c#;php,php;py,python;js,node.js;bat,bat;sh,sh"
				.split(";");
		for (int i = 0; i < langs.length; i++) {
			JMenuItem mi = new JMenuItem(langs[i].split(",")[1]);
			mi.setName(langs[i].split(",")[0]);
			mi.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The item's name, not its label, selects the language.
					String name = ((JMenuItem) e.getSource()).getName();
					previewReport(name);
				}
			});
			codeToggle.getDropDownMenu().add(mi);
		}
		toolbar.add(codeToggle);

		// Search bar sits at the right end of the top strip, beside the toolbar.
		JToolBar searchBar = new JToolBar();
		content.add(searchBar, BorderLayout.EAST);
		searchBar.setRollover(true);

		// Keep the filter text from a previous build so that rebuilding the view does not clear
		// the search.
		String keywords = "";
		if (searchField != null) {
			keywords = searchField.getText();
		}
		searchField = new InputField();
		searchField.setText(keywords);
		AppletIcons.setFixedSize(searchField, 120, 24);
		// Searching restarts at the first page, because the old page index may lie past the end of
		// the filtered list.
		ActionListener gotoFirst = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoPage(0);
			}
		};
		searchField.addActionListener(gotoFirst);
		JButton searchButton = new JButton(Resource.getIcon("query"));
		searchButton.setToolTipText(Messages.get("swing.Search"));
		searchBar.add(searchField);
		searchBar.add(searchButton);
		searchButton.addActionListener(gotoFirst);

		view.add(content, BorderLayout.NORTH);

		// File table
		try {
			fileTable = new JTable();
			// The Delete key fires the same action as the toolbar button, through the table's
			// input and action maps.
			if (deleteAction != null) {
				fileTable.getActionMap().put("delete", deleteAction);
				fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),"delete");
			}
			fileTable.setDragEnabled(true);
			fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			fileTable.setRowHeight(24);
			fileTable.addMouseListener(new MouseListener() {
					public void mouseClicked(MouseEvent e) {
						// A double-click opens documents in the editor and downloads other files.
						if (e.getClickCount() == 2) {
							openSelected();
						} 
					}

					public void mousePressed(MouseEvent e) {

					}

					public void mouseReleased(MouseEvent e) {

					}

					public void mouseEntered(MouseEvent e) {

					}

					public void mouseExited(MouseEvent e) {
					}
				});
			fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// pathField is read when the event fires, after buildView has assigned it;
					// with no selected row it is cleared.
					if (fileTable.getSelectedRow() >= 0) {
						// Shows ./ plus the folder path plus the name, the same form openReport
						// and previewReport use.
						pathField.setText("./"+path+ ((HashMap) entries.get(fileTable.getSelectedRow())).get("NAME"));
					}else {
						pathField.setText("");
					}
				}
			});

			JScrollPane tablePane = new JScrollPane(fileTable);
			view.add(tablePane, BorderLayout.CENTER);
		} catch (Exception e) {
			// A failure while building the table is reported rather than thrown, and the view is
			// still returned.
			Dialogs.showError(workspace, e);
		}
		
		// Bottom strip: the selected path in the middle, the paging buttons at the right.
		JPanel bottomBar = new JPanel(new BorderLayout());
		
		JToolBar pageBar = new JToolBar();
		pageBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pageBar.setBorder(BorderFactory.createEmptyBorder());
		pageBar.setFloatable(false);
		pageBar.setRollover(true);
		
		// Assigned before loadPage runs, so the selection listener has a field to write to.
		pathField = new InputField();
		pathField.setBorder(BorderFactory.createEmptyBorder());
		pathField.setEditable(false);
		bottomBar.add(pathField, BorderLayout.CENTER);
		bottomBar.add(pageBar, BorderLayout.EAST);

		view.add(bottomBar, BorderLayout.SOUTH);

		// Page index, shown on the refresh button
		String pageIndex = "1";
		if (refreshButton != null) {
			pageIndex = refreshButton.getText();
		}
		refreshButton = new JButton(pageIndex, Resource.getIcon("refresh"));
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refresh reloads the current page with the current filter.
				gotoPage(currentPage());
			}
		});
		pageBar.add(refreshButton);

		JButton preButton = new JButton(Resource.getIcon("pre"));
		preButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// gotoPage clamps the result at zero, so Previous on the first page just
						// reloads it.
						gotoPage(currentPage() - 1);
					}
				});
		pageBar.add(preButton);

		JButton nextButton = new JButton(Resource.getIcon("next"));
		nextButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// A page shorter than PAGE_SIZE is the last one, so Next reloads it
						// instead of advancing; e.g. 25 rows on page index 0 move to index 1,
						// while 12 rows stay on index 0.
						if (entries != null && entries.size() < PAGE_SIZE) {
							gotoPage(currentPage());
						} else {
							gotoPage(currentPage() + 1);
						}
					}
				});
		pageBar.add(nextButton);
		// Fills the table for the restored page and filter.
		loadPage();
		return view;
	}

    /**
     * Runs the first selected row's document in the browser; only .xdoc, .docx, .xlsx and .pptx
     * files qualify, others get a cannot-run message, and nothing happens with no row selected.
     */
    protected void openReport(boolean openForm, String format) {
        if (fileTable.getSelectedRow() >= 0) {
            String filename = "./"+path
                    + (String) ((HashMap) entries.get(fileTable.getSelectedRow())).get("NAME");
            if (filename.endsWith(".xdoc") || filename.endsWith(".docx") || filename.endsWith(".xlsx")
                    || filename.endsWith(".pptx")) {
                // URL form: the service URL, then ?_func=form or pdoc, &_key only when a key is
                // set, &_xdoc with the URL-encoded ./path/name, and &_format.
                StringBuffer url = new StringBuffer(workspace.client.getServiceUrl());
                url.append("?_func=").append(openForm ? "form" : "pdoc");
                String key=workspace.client.getKey();
                if(key.length()>0){
                	url.append("&_key=").append(key);
                }
                url.append("&_xdoc=");
                url.append(StringCodec.urlEncode(filename));
                url.append("&_format=").append(format);

                AppletIcons.openUrl(url.toString());

            } else {
                JOptionPane.showMessageDialog(workspace, Messages.format("doc.CanNotRun",
                        filename));
            }
        }
    }

    /**
     * Shows sample client code in the given language for the first selected document, prefilled
     * with the parameters the server reports for it.
     */
    private void previewReport(String lang) {
        if (fileTable.getSelectedRow() >= 0) {
            String filename = "./"+path + (String) ((HashMap) entries.get(fileTable.getSelectedRow())).get("NAME");
            if (filename.endsWith(".xdoc") || filename.endsWith(".docx") || filename.endsWith(".xlsx") || filename.endsWith(".pptx")) {
                try{
                    List list  = workspace.client.getParameters(filename);
                    // LinkedHashMap keeps the server's parameter order in the generated code; a
                    // repeated NAME keeps its first position but takes the later VALUE.
                    Map<String, Object> params=new LinkedHashMap<String, Object>();
                    for(int i = 0;i < list.size();i++){
                        Map map = (Map)list.get(i);
                        params.put((String)map.get("NAME"), map.get("VALUE"));
                    }
                    // the output format comes from the chosen language, not from the parameters
                    params.remove("_format");
                    String code= buildSampleCode(filename, params, lang);
                    
                    // The editor's content name and the dialog title are both XDocDemo plus the
                    // lang id, e.g. XDocDemo.py.
                    CodeEditor edit = new CodeEditor(lang);
                    edit.setContent("XDocDemo." + lang,  code);
                    BaseDialog dlg = new BaseDialog(workspace);
                    dlg.getContentPane().add(edit, BorderLayout.CENTER);
                    dlg.setSize(800, 600);
                    dlg.centerOnParent();
                    edit.setDialog(dlg);
                    dlg.setTitle("XDocDemo." + lang);
                    dlg.setVisible(true);
                }catch(Exception e){
                    Dialogs.showError(workspace, e);
                }
            } else {
                JOptionPane.showMessageDialog(workspace, Messages.format("doc.CanNotRun",
                        filename));
            }
        }
    }

	/**
	 * Builds a complete program text for html, java, js, php, py or cs, or a single command line
	 * for sh and bat; any other lang gives an empty string.
	 */
	private String buildSampleCode(String filename, Map<String, Object> params,
			String lang) {
		String key = workspace.client.getKey();
		String host = workspace.client.getServiceUrl();
		
		// strip the trailing "/xdoc"
		host = host.substring(0,host.length()-5);
		String code = "";
		// Output type is the document's extension as FileCopier.getExtension gives it, with xdoc
		// mapped to pdf; e.g. ./a/b.xdoc gives pdf and ./a/b.xlsx gives xlsx.
		String to=FileCopier.getExtension(filename);
		if(to.equals("xdoc")) {
			to="pdf";
		}
		// Browser page that loads the service script from the host and runs the document into a
		// new window, with the parameters passed as JSON.
		if (lang.equals("html")) {
			code += "<!DOCTYPE html>\r\n";
			code += "<html>\r\n";
			code += "<head>";
			code += "<title>XDOC\u667a\u80fd\u6587\u6863</title>\r\n";
			code += "<meta charset=\"utf-8\">\r\n";
			code += "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\r\n";
			code += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"/>\r\n";
			code += "<script type=\"text/javascript\" src=\"" + host + "/xdoc.js\"></script"
				+ ">\r\n";
			code += "</head>\r\n";
			code += "<body>\r\n";
			code += "<script type=\"text/javascript\">\r\n";
			// Host, key and file name are embedded through JsonUtil.quote, so the generated text
			// carries them as quoted string literals.
			code += "XDoc.server = " + JsonUtil.quote(host) + ";\r\n";
			code += "XDoc.key = " + JsonUtil.quote(key) + ";\r\n";
			code += "XDoc.run(" + JsonUtil.quote(filename) + ",\r\n";
			code += "\"" + to + "\",\r\n";
			code += JsonUtil.toJson(params,true) + ",\r\n";
			code += "\"_blank\");\r\n";
			code += "</script>\r\n";
			code += "</body>\r\n";
			code += "</html>\r\n";
		} else if (lang.equals("java")) {
			code += "/**\r\n";
			code += " * \u7a0b\u5e8f\u5e93\uff1a" + host + "/XDocService.jar\r\n";
			code += " */\r\n";
			code += "import java.io.File;\r\n";
			code += "import java.util.HashMap;\r\n";
			code += "import java.util.Map;\r\n";
			code += "\r\n";
			code += "import com.hg.xdoc.XDocService;\r\n";
			code += "\r\n";
			code += "public class XDocDemo {\r\n";
			code += "\tpublic static void main(String[] args) {\r\n";
			code += "\t\tXDocService xdocService = new XDocService("
				+ JsonUtil.quote(host) + ", "
				+ JsonUtil.quote(key) + ");\r\n";
			code += "\t\tMap<String, Object> param = new HashMap<String, Object>();\r\n";
			for (String attrName : params.keySet()) {
				code += "\t\tparam.put(" + JsonUtil.quote(attrName)
						+ ", " + JsonUtil.toLiteral(params.get(attrName))
						+ ");\r\n";
			}
			code += "\t\ttry {\r\n";
			code += "\t\t\txdocService.run("
					+ JsonUtil.quote(filename) + ",\r\n";
			code += "\t\t\t\t\tparam,\r\n";
			code += "\t\t\t\t\tnew File(\"d:/XDocResult." + to + "\"));\r\n";
			code += "\t\t} catch (Exception e) {\r\n";
			code += "\t\t\te.printStackTrace();\r\n";
			code += "\t\t}\r\n";
			code += "\t}\r\n";
			code += "}\r\n";
		} else if (lang.equals("js")) {
			code += "var XDocService = {\r\n";
			code += "    url: " + JsonUtil.quote(host) + ",\r\n";
			code += "    key: " + JsonUtil.quote(key) + ",\r\n";
			code += "    run: function (xdoc, param, fileName) {\r\n";
			code += "        var urlStr = this.url + \"/xdoc\";\r\n";
			code += "        param._func = \"run\";\r\n";
			code += "        param._key = this.key;\r\n";
			code += "        param._xdoc = xdoc;\r\n";
			code += "        param._format = fileName.substring(fileName.lastIndexOf(\".\") + 1);\r\n";
			code += "        var fs = require(\"fs\");\r\n";
			code += "        var url = require(\"url\");\r\n";
			code += "        var http = require(\"http\");\r\n";
			code += "\r\n";
			code += "        var options = {\r\n";
			code += "            host: url.parse(urlStr).host,\r\n";
			code += "            port: 80,\r\n";
			code += "            path: url.parse(urlStr).pathname,\r\n";
			code += "            method: \"POST\",\r\n";
			code += "            headers: {\r\n";
			code += "                \"Content-Type\": \"application/x-www-form-urlencoded\"\r\n";
			code += "            }\r\n";
			code += "        };\r\n";
			code += "\r\n";
			code += "        var file = fs.createWriteStream(fileName);\r\n";
			code += "        var req = http.request(options, function (res) {\r\n";
			code += "            res.on(\"data\", function (data) {\r\n";
			code += "                file.write(data);\r\n";
			code += "            }).on(\"end\", function () {\r\n";
			code += "                file.end();\r\n";
			code += "                console.log(fileName);\r\n";
			code += "            });\r\n";
			code += "        });\r\n";
			code += "        for (var a in param) {\r\n";
			code += "            if (typeof(param[a]) == \"object\") {\r\n";
			code += "                param[a]  = JSON.stringify(param[a]);\r\n";
			code += "            }\r\n";
			code += "        }\r\n";
			code += "        req.write(require(\"querystring\").stringify(param));\r\n";
			code += "        req.end();\r\n";
			code += "    }\r\n";
			code += "};\r\n";
			code += "XDocService.run(" + JsonUtil.quote(filename) + ",\r\n";
			code += JsonUtil.toJson(params,true) + ",\r\n";
			code += "    \"d:/XDocResult." + to + "\");";
		} else if (lang.equals("php")) {
			code += "<?php\r\n";
			code += "class XDocService {\r\n";
			code += "\tpublic $url = " + JsonUtil.quote(host) + ";\r\n";
			code += "\tpublic $key = " + JsonUtil.quote(key) + ";\r\n";
			code += "\tpublic function run($xdoc, $param, $filename) {\r\n";
			code += "\t\t$param[\"_key\"] = $this->key;\r\n";
			code += "\t\t$param[\"_xdoc\"] = $xdoc;\r\n";
			code += "\t\t$param[\"_format\"] = substr($filename, strrpos($filename, \".\") + 1);\r\n";
			code += "        $data = \"\";\r\n";
			code += "        foreach ($param as $k => $v) \r\n";
			code += "        { \r\n";
			code += "            $data.= \"&\" . urlencode($k) . \"=\" . urlencode($v);\r\n";
			code += "        }\r\n";
			code += "        $data = substr($data, 1);\r\n";
			code += "        $ch = curl_init();\r\n";
			code += "        curl_setopt($ch, CURLOPT_URL, $this->url . \"/xdoc\");\r\n";
			code += "        curl_setopt($ch, CURLOPT_RETURNTRANSFER, 1);\r\n";
			code += "        curl_setopt($ch, CURLOPT_POST, 1);\r\n";
			code += "        curl_setopt($ch, CURLOPT_POSTFIELDS, $data);\r\n";
			code += "        $data = curl_exec($ch);\r\n";
			code += "        curl_close($ch);\r\n";
			code += "\t\tfile_put_contents($filename, $data);\r\n";
			code += "\t}\r\n";
			code += "}\r\n";
			code += "$xdocService = new XDocService();\r\n";
			for (String attrName : params.keySet()) {
				code += "$param[" + JsonUtil.quote(attrName)
						+ "] = " + JsonUtil.toLiteral(params.get(attrName))
						+ ";\r\n";
			}
			code += "$xdocService->run("
					+ JsonUtil.quote(filename) + ", $param, \"d:/XDocResult." + to + "\");\r\n";
			code += "?>";
		} else if (lang.equals("py")) {
			code += "import urllib.parse\r\n";
			code += "import urllib.request\r\n";
			code += "\r\n";
			code += "\r\n";
			code += "class XDocSerivce:\r\n";
			code += "    def __init__(self, url, key):\r\n";
			code += "        self.url = url\r\n";
			code += "        self.key = key\r\n";
			code += "\r\n";
			code += "    def run(self, xdoc, param, filename):\r\n";
			code += "        param[\"_func\"] = \"run\"\r\n";
			code += "        param[\"_key\"] = self.key\r\n";
			code += "        param[\"_xdoc\"] = xdoc\r\n";
			code += "        param[\"_format\"] = filename[filename.rindex(\".\") + 1:]\r\n";
			code += "        data = bytes(urllib.parse.urlencode(param), encoding='utf8')\r\n";
			code += "        response = urllib.request.urlopen(self.url + \"/xdoc\", data=data)\r\n";
			code += "        file = open(filename, \"wb\")\r\n";
			code += "        file.write(response.read())\r\n";
			code += "        file.close()\r\n";
			code += "\r\n";
			code += "\r\n";
			code += "xdocService = XDocSerivce("
					+ JsonUtil.quote(host) + ", " 
					+ JsonUtil.quote(key) + ")\r\n";
			code += "param = {}\r\n";
			for (String attrName : params.keySet()) {
				code += "param[" + JsonUtil.quote(attrName)
						+ "] = " + JsonUtil.toLiteral(params.get(attrName))
						+ "\r\n";
			}
			code += "xdocService.run("
					+ JsonUtil.quote(filename) + ", param, \"d:/XDocResult." + to + "\")\r\n";
		} else if (lang.equals("cs")) {
			code += "using System;\r\n";
			code += "using System.Collections.Generic;\r\n";
			code += "using System.IO;\r\n";
			code += "using System.Net;\r\n";
			code += "using System.Text;\r\n";
			code += "using System.Web;\r\n";
			code += "\r\n";
			code += "namespace XDocDemo\r\n";
			code += "{\r\n";
			code += "    class Program\r\n";
			code += "    {\r\n";
			code += "        static void run(string xdoc, Dictionary<string, Object> param, string filename)\r\n";
			code += "        {\r\n";
			code += "            var url = " + JsonUtil.quote(host) + ";\r\n";
			code += "            var key = " + JsonUtil.quote(key) + ";\r\n";
			code += "            HttpWebRequest req = (HttpWebRequest)WebRequest.Create(url + \"/xdoc\");\r\n";
			code += "            param[\"_func\"] = \"run\";\r\n";
			code += "            param[\"_key\"] = key;\r\n";
			code += "            param[\"_xdoc\"] = xdoc;\r\n";
			code += "            param[\"_format\"] = filename.Substring(filename.LastIndexOf(\".\") + 1);\r\n";
			code += "            req.Method = \"POST\";\r\n";
			code += "            req.ContentType = \"application/x-www-form-urlencoded\";\r\n";
			code += "            var str = \"\";\r\n";
			code += "            foreach (var item in param.Keys)\r\n";
			code += "            {\r\n";
			code += "                str += \"&\" + HttpUtility.UrlEncode(item, System.Text.Encoding.UTF8);\r\n";
			code += "                str += \"=\" + HttpUtility.UrlEncode(param[item].ToString(), System.Text.Encoding.UTF8);\r\n";
			code += "            }\r\n";
			code += "            byte[] data = Encoding.UTF8.GetBytes(str.Substring(1));\r\n";
			code += "            Stream reqStream = req.GetRequestStream();\r\n";
			code += "            reqStream.Write(data, 0, data.Length);\r\n";
			code += "            reqStream.Flush();\r\n";
			code += "            reqStream.Close();\r\n";
			code += "            Stream resStream = req.GetResponse().GetResponseStream();\r\n";
			code += "            FileStream fileStream = new FileStream(filename, FileMode.Create);\r\n";
			code += "            byte[] buffer = new byte[4096];\r\n";
			code += "            int count = 0;\r\n";
			code += "            while ((count = resStream.Read(buffer, 0, buffer.Length)) > 0)\r\n";
			code += "            {\r\n";
			code += "                fileStream.Write(buffer, 0, count);\r\n";
			code += "                fileStream.Flush();\r\n";
			code += "            }\r\n";
			code += "            fileStream.Close();\r\n";
			code += "        }\r\n";
			code += "        static void Main(string[] args)\r\n";
			code += "        {\r\n";
			code += "            Dictionary<string, Object> param = new Dictionary<string, Object>();\r\n";
			for (String attrName : params.keySet()) {
				code += "            param[" + JsonUtil.quote(attrName)
						+ "] = " + JsonUtil.toLiteral(params.get(attrName))
						+ ";\r\n";
			}
			code += "            run(" + JsonUtil.quote(filename) + ",\r\n";
			code += "                param,\r\n";
			code += "                \"d:/XDocResult." + to + "\");\r\n";
			code += "        }\r\n";
			code += "    }\r\n";
			code += "}\r\n";
		} else if (lang.equals("sh") || lang.equals("bat")) {
			code += "#" + host + "/XDocService.jar\r\n";
			code += "java -jar XDocService.jar \"" + host
				+ "/xdoc?_key="+key;
			code += "&_xdoc=" + StringCodec.urlEncode(filename);
			code += "&_to=XDocDemo." + to;
			for (String attrName : params.keySet()) {
				code += "&" + StringCodec.urlEncode(attrName) + "=";
				code += StringCodec.urlEncode(JsonUtil.toLiteral(params
						.get(attrName)));
			}
			code += "\"";
		}
		return code;
	}

	/**
	 * Moves to the given zero-based page and reloads it.
	 * 
	 * @param index
	 */
	protected void gotoPage(int index) {
		// Negative indexes clamp to 0; the label is one-based, so index 2 shows 3, which
		// currentPage turns back into 2.
		if (index < 0) {
			index = 0;
		}
		refreshButton.setText(String.valueOf(index + 1));
		loadPage();
	}

	/**
	 * Opens the selected documents; other files are downloaded.
	 */
	protected void openSelected() {
		try {
			int[] entryIndices = fileTable.getSelectedRows();
			if (entryIndices.length > 0) {
				// Rows are handled in turn from the indices captured before the loop, so narrowing
				// the selection below does not change which rows are visited.
				for (int i = 0; i < entryIndices.length; i++) {
					String name = path
							+ (String) ((HashMap) entries.get(entryIndices[i])).get("NAME");
					// A row opens in the editor when an editor exists and the text after the last
					// dot is a document type; otherwise it is downloaded.
					if(workspace.editor!=null && (name.indexOf(".")>0 && Loader.isDocumentType(name.substring(name.lastIndexOf(".")+1)))){
						workspace.editor.open("./"+name, "");
					}else{
						// Only this row is downloaded.
						fileTable.setRowSelectionInterval(entryIndices[i], entryIndices[i]);
						// With the selection narrowed, downloadSelected saves only this row.
						downloadSelected();
					}
				}
			}
		} catch (Exception e) {
			Dialogs.showError(workspace, e);
		}
	}

	/**
	 * Download the selected files.
	 */
	protected void downloadSelected() {
		// Asks for a save location for each selected row, starting at lastDirectory with the file
		// name prefilled; cancelling skips only that file.
		try {
			int[] entryIndices = fileTable.getSelectedRows();
			if (entryIndices.length > 0) {
				for (int i = 0; i < entryIndices.length; i++) {
					String name = path
							+ (String) ((HashMap) entries.get(entryIndices[i])).get("NAME");
					FileChooser fc = new FileChooser(lastDirectory);
					fc.setSelectedFile(new File((String) ((HashMap) entries.get(entryIndices[i])).get("NAME")));
					AppletIcons.decorate(fc);
					fc.setDialogTitle(Messages.get("doc.Download"));
					if (fc.showSaveDialog(AppletIcons.getDialogParent()) == JFileChooser.APPROVE_OPTION) {
						// Remembers the chosen file path as the start location for the next
						// chooser.
						lastDirectory = fc.getSelectedFile().getPath();
						FileOutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(fc
									.getSelectedFile().getPath());
							workspace.client.download(outputStream,
									name);
						} catch (Exception e) {
							// A failed download is reported and the loop goes on to the next file.
							Dialogs.showError(workspace, e);
						} finally {
							// The stream is closed even after a failure; errors while closing are
							// ignored.
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (Exception e) {
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			Dialogs.showError(workspace, e);
		}
	}

	final void loadPage() {
		// Each call starts a new PageLoader with the workspace as its component, fetching the page
		// that currentPage names.
		new PageLoader(this, workspace).launch();
	}

	final int currentPage() {
		// The label is one-based; an unparseable label falls back to 1, which is page 0.
		return ValueConverter.toInt(refreshButton.getText(), 1) - 1;
	}

	/**
	 * The width at index i goes to column i, so the array must not be longer than the column
	 * count.
	 */
	void applyColumnWidths(int[] columnWidths) {
		TableColumnModel columnModel = fileTable.getColumnModel();
		for (int i = 0; i < columnWidths.length; i++) {
			columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
		}
	}

	/**
	 * Delete the selected files.
	 */
	protected void deleteSelected() {
		int[] entryIndices = fileTable.getSelectedRows();
		// Nothing happens without a selection or when the user declines the confirmation.
		if (entryIndices.length > 0
				&& Dialogs.confirm()) {
			// DeleteTask gets the table model's row list, which the selected indices refer to.
			List entries = ((MapTableModel) fileTable.getModel()).rows;
			new DeleteTask(this, workspace, entryIndices, entries).launch();
		}
	}

	/**
	 * Uploads the files chosen by the user.
	 */
	protected void uploadFiles() {
		// The chooser starts at lastDirectory and shows only the allowed extensions.
		FileChooser fc = new FileChooser(lastDirectory);
		fc.setFileFilter(new ExtensionFilter(allowedExtensions));
		fc.setMultiSelectionEnabled(true);
		AppletIcons.decorate(fc);
		fc.setDialogTitle(Messages.get("swing.Open"));
		if (fc.showOpenDialog(AppletIcons.getDialogParent()) == JFileChooser.APPROVE_OPTION) {
			File[] files = fc.getSelectedFiles();
			// The chosen files go to an UploadTask, which reloads the page when it finishes.
			new UploadTask(this, workspace, files).launch();
		}
		// Multi-selection is switched off again once the dialog has closed.
		fc.setMultiSelectionEnabled(false);
	}

	public void createFolder() {
		try {
			String newFolder = Dialogs
					.inputText(workspace, Messages.get("swing.Name"), "");
			// Null means the dialog was cancelled; an empty name raises an error that the catch
			// below shows.
			if (newFolder != null) {
				if (newFolder.length() <= 0) {
					throw new HgException(Messages.format(
							"swing.CanNotNull", Messages.get("swing.Name")));
				}
				// The name passes through Loader.toSafeName before it is joined to path; the file
				// table is not reloaded here.
				workspace.client.createFolder(this.path
						+ Loader.toSafeName(newFolder));
			}
		} catch (Exception e) {
			Dialogs.showError(workspace, e);
		}
	}

	public void deleteFolder() {
		try {
			// Strips the trailing slash the constructor added, e.g. reports/sales/ becomes
			// reports/sales, then deletes that folder and refreshes the workspace.
			String name = this.path;
			if (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			workspace.client.delete(name);
			workspace.refresh();
		} catch (Exception e) {
			Dialogs.showError(workspace, e);
		}
	}

}
