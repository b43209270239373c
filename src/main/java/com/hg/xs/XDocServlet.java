/*
 * Serves workspace files and document runs over HTTP. service dispatches each request by servlet
 * path, path info and the _func parameter. Workspace functions first pass checkKey, which accepts
 * the configured key either in the request or stored in the session by connect. Paths are resolved
 * against a canonical workspace folder, and documents are read with DocIO and run with RowFactory.
 * Answers are text tables, HTML pages of page images, files, or generated JNLP and jar files;
 * SecurityException maps to 403, FileNotFoundException to 404 and anything else to 500.
 */
package com.hg.xs;

import com.hg.doc.DocIO;
import com.hg.doc.DocModel;
import com.hg.doc.DocWriter;
import com.hg.doc.Loader;
import com.hg.doc.PageDrawer;
import com.hg.doc.ParamBuilder;
import com.hg.doc.RowFactory;
import com.hg.doc.Serializer;
import com.hg.util.ClsUtil;
import com.hg.util.FileCopier;
import com.hg.util.HgConfig;
import com.hg.util.HgLogger;
import com.hg.util.Messages;
import com.hg.util.StreamUtil;
import com.hg.util.StringCodec;
import com.hg.util.SysMgr;
import com.hg.util.TempFile;
import com.hg.xdoc.XDocService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The document server. Requests: "/xdoc?_func=...&_key=..." (see ParamBuilder for the wire
 * format), "/xdoc/<path>" (a workspace file), "/xdoc/_<id>.pdoc|.form" or "/_<id>.pdoc|.form"
 * (a shared document run), "/_lib/update.txt" and "/_lib/<name>.jar" (the launcher's jars).
 * Settings (xdoc.conf): xs.workspace (the folder of the files), xs.key (the access key, empty:
 * none needed), xs.user (the user of the key), xs.jarPath (the folder of the jars offered),
 * xs.startJars (the jars the launcher loads before the start).
 * The licence upload is always refused; registration only records the address and answers.
 */
public class XDocServlet extends HttpServlet {
	/**
	 * Column names of the list answer, in the order list fills each row.
	 */
	private static final String[] FILE_COLUMNS = {"NAME", "SIZE", "DATE"};

	public void init() throws ServletException {
		// getRealPath can be null when the application is not unpacked into a folder; an existing
		// home setting is kept.
		String home = getServletContext().getRealPath("/");
		if (home != null && SysMgr.getProperty("home", "").length() == 0) {
			SysMgr.setProperty("home", home);
		}
		// Called after home is set, so later path lookups through SysMgr start from the web
		// application folder; false skips the look and feel.
		SysMgr.init(false);
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Must come before the first parameter read, or posted form values would be decoded with
		// the container's default charset.
		req.setCharacterEncoding("UTF-8");
		String servletPath = req.getServletPath();
		String func = param(req, "_func");
		try {
			// The jar paths are handled before any _func check and never call checkKey.
			if (servletPath.equals("/_lib")) {
				lib(req.getPathInfo(), resp);
				return;
			}
			if (servletPath.equals("/XDocService.jar")) {
				serviceJar(resp);
				return;
			}
			String path = req.getPathInfo();
			// A mapping such as /_abc.pdoc leaves no path info, so the servlet path itself serves
			// as the document path.
			if (path == null && (servletPath.endsWith(".pdoc") || servletPath.endsWith(".form"))) {
				path = servletPath;
			}
			// A path with no _func is a file or shared-run request; substring(1) drops the leading
			// slash.
			if (func.length() == 0 && path != null && path.length() > 1) {
				byPath(req, resp, path.substring(1));
			} else if (func.equals("edit")) {
				jnlp(req, resp);
			} else if (func.equals("license")) {
				// Reads and discards the body, then answers 403.
				StreamUtil.readBytes(req.getInputStream());
				refuse(Messages.get("doc.LicenseRefused"));
			} else if (func.equals("register")) {
				HgLogger.info("register: " + param(req, "mail"));
				text(resp, Messages.format("doc.RegisterReceived", param(req, "mail")));
			} else if (func.equals("l5ult5dw6jc6raltg5y4y7hlxm")) {
				// This fixed-token function answers a posted document without calling checkKey.
				answerPosted(req, resp);
			} else if (func.equals("temp")) {
				// Serves a page image that runPage wrote and linked; this branch does not call
				// checkKey.
				InputStream in = TempFile.openTempFile(param(req, "_file"));
				resp.setContentType("image/png");
				copy(in, resp);
			} else if (func.equals("share")) {
				checkKey(req);
				share(req, resp);
			} else {
				// connect is the one function in this branch that skips checkKey, since it is what
				// stores the key in the session.
				if (func.equals("connect")) {
					connect(req, resp);
					return;
				}
				checkKey(req);
				workspaceFunc(func, req, resp);
			}
		} catch (SecurityException e) {
			error(resp, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (FileNotFoundException e) {
			error(resp, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (Exception e) {
			HgLogger.error(e);
			// An exception with no message sends its toString, so the body is never empty.
			error(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	/** the functions on the workspace files, after the key check */
	private void workspaceFunc(String func, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String path = param(req, "path");
		if (func.equals("list")) {
			// start is the number of matching files to skip and count caps the rows. search is
			// lower-cased to match the lower-cased names. A non-numeric start or count throws
			// NumberFormatException and is answered with 500.
			list(resp, path, Integer.parseInt(param(req, "start", "0")), Integer.parseInt(param(req, "count", "25")),
					param(req, "search").toLowerCase());
		} else if (func.equals("folders")) {
			File[] files = folder(path).listFiles();
			// Sorting Files orders them by path name, which keeps the answer stable between calls.
			Arrays.sort(files);
			List rows = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				// the server's own share records are not a user folder
				if (files[i].isDirectory() && !files[i].equals(shareFolder())) {
					rows.add(new String[]{files[i].getName()});
				}
			}
			table(resp, new String[]{"NAME"}, rows);
		} else if (func.equals("params")) {
			// Gives one row per entry of RowFactory.params; values go through String.valueOf, so
			// null becomes "null".
			Map params = RowFactory.params(readDoc(file(path)));
			List rows = new ArrayList();
			for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				rows.add(new String[]{(String) e.getKey(), String.valueOf(e.getValue())});
			}
			table(resp, new String[]{"NAME", "VALUE"}, rows);
		} else if (func.equals("upload")) {
			File f = file(path);
			// The parent must already exist, because upload creates no folders.
			if (!f.getParentFile().isDirectory()) {
				refuse(Messages.format("doc.FolderNotFound", parentOf(path)));
			}
			// An existing file is overwritten.
			write(req.getInputStream(), f);
			text(resp, "");
		} else if (func.equals("download")) {
			download(file(path), resp);
		} else if (func.equals("delete")) {
			File f = file(path);
			if (!f.exists()) {
				throw new FileNotFoundException(Messages.format("doc.NotFound", path));
			}
			// Only empty folders are deleted; a non-empty folder is refused with 403 before delete
			// is tried.
			if (f.isDirectory() && f.list().length > 0) {
				refuse(Messages.format("doc.FolderNotEmpty", path));
			}
			if (!f.delete()) {
				throw new IOException(Messages.format("doc.NotFound", path));
			}
			text(resp, "");
		} else if (func.equals("mkdir")) {
			File f = file(path);
			if (!f.getParentFile().isDirectory()) {
				refuse(Messages.format("doc.FolderNotFound", parentOf(path)));
			}
			// An existing folder counts as success, so mkdir can be repeated.
			if (!f.isDirectory() && !f.mkdir()) {
				throw new IOException(path);
			}
			text(resp, "");
		} else if (func.equals("pdoc") || func.equals("form")) {
			runPage(req, resp, file(param(req, "_xdoc")), func.equals("form"));
		} else if (func.equals("run")) {
			// the generated sample code: the document run, written in the format _format (one that
			// DocWriter does not write is refused)
			String ext = param(req, "_format", "xdoc");
			// The name "x." plus the extension lets both name-based checks judge the format alone.
			// A result of xdoc for an extension that Loader does not accept as xdoc is refused.
			String format = DocWriter.formatFor("x." + ext);
			if (format.equals("xdoc") && !Loader.isXdocFile("x." + ext)) {
				refuse(Messages.format("doc.FormatNotWritten", ext));
			}
			DocModel doc = readDoc(file(param(req, "_xdoc")));
			DocModel result = RowFactory.run(doc, runParams(req, doc));
			resp.setContentType("application/octet-stream");
			DocWriter.write(result, resp.getOutputStream(), format);
		} else {
			refuse(func);
		}
	}

	/** signs in: the key against the setting xs.key; the session keeps the sign-in */
	private void connect(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String key = SysMgr.getProperty("xs.key", "");
		// An empty xs.key lets anyone connect; otherwise the key must match exactly.
		if (key.length() > 0 && !key.equals(param(req, "_key"))) {
			refuse(Messages.get("doc.InvalidKey"));
		}
		// The key itself is stored, so checkKey compares it with the current setting, and changing
		// xs.key makes older sessions fail.
		req.getSession(true).setAttribute("xs.key", key);
		List rows = new ArrayList();
		rows.add(new String[]{SysMgr.getProperty("xs.user", "xdoc")});
		table(resp, new String[]{"USER"}, rows);
	}

	/** the key of the request or of its signed-in session must be the setting xs.key */
	private void checkKey(HttpServletRequest req) {
		String key = SysMgr.getProperty("xs.key", "");
		// Checked in order: no key configured, then the request's _key, then the session.
		// getSession(false) avoids creating a session just for the check.
		if (key.length() == 0 || key.equals(param(req, "_key"))) {
			return;
		}
		if (req.getSession(false) == null || !key.equals(req.getSession(false).getAttribute("xs.key"))) {
			refuse(Messages.get("doc.InvalidKey"));
		}
	}

	private static void refuse(String message) {
		// Leads to the 403 answer in service and never returns.
		throw new SecurityException(message);
	}

	/** "/xdoc/<path>": a shared document run, else a workspace file */
	private void byPath(HttpServletRequest req, HttpServletResponse resp, String path) throws Exception {
		String ext = FileCopier.getExtension(path);
		// Only a top-level name that starts with _ and ends in pdoc or form is a shared run. For
		// example, _a1.pdoc reads _share/_a1.xdoc together with its settings in _a1.xdoc.share.
		if (path.startsWith("_") && path.indexOf('/') < 0 && (ext.equals("pdoc") || ext.equals("form"))) {
			String name = path.substring(0, path.length() - ext.length()) + "xdoc";
			File f = new File(shareFolder(), name);
			Properties share = new Properties();
			File meta = new File(shareFolder(), name + ".share");
			if (!f.isFile() || !meta.isFile()) {
				throw new FileNotFoundException(Messages.format("doc.NotFound", path));
			}
			InputStream in = new FileInputStream(meta);
			share.load(in);
			in.close();
			// the sharer chose what may run: report (pdoc), form or both
			if (share.getProperty("runtip", "").indexOf(ext.equals("pdoc") ? "report" : "form") < 0) {
				// A run type the sharer did not allow is refused with the same not-found text as a
				// missing share.
				refuse(Messages.format("doc.NotFound", path));
			}
			runPage(req, resp, f, ext.equals("form"));
		} else {
			// Any other path is a plain workspace download and needs the key.
			checkKey(req);
			download(file(path), resp);
		}
	}

	/** stores a shared document in the share folder */
	private void share(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String name = param(req, "name");
		File folder = shareFolder();
		folder.mkdirs();
		// The document is stored under the given name with its settings beside it as <name>.share.
		// byPath finds the pair only for a name of the form _<id>.xdoc.
		write(req.getInputStream(), new File(folder, name));
		Properties share = new Properties();
		share.setProperty("user", param(req, "user"));
		share.setProperty("title", param(req, "title"));
		share.setProperty("runtip", param(req, "runtip"));
		OutputStream out = new FileOutputStream(new File(folder, name + ".share"));
		share.store(out, "");
		out.close();
		text(resp, "");
	}

	private void list(HttpServletResponse resp, String path, int start, int count, String search) throws IOException {
		File[] files = folder(path).listFiles();
		Arrays.sort(files);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List rows = new ArrayList();
		int index = 0;
		// index counts every matching file, and rows are added only once index reaches start: with
		// start 25 and count 25 the answer holds matches 26 to 50. The loop stops as soon as count
		// rows are filled.
		for (int i = 0; i < files.length && rows.size() < count; i++) {
			if (files[i].isFile() && files[i].getName().toLowerCase().indexOf(search) >= 0 && index++ >= start) {
				rows.add(new String[]{files[i].getName(), StringCodec.formatSize(files[i].length()),
						format.format(new Date(files[i].lastModified()))});
			}
		}
		table(resp, FILE_COLUMNS, rows);
	}

	/**
	 * The document run with the request's parameters, as an HTML page of its page images; a form
	 * page also has a form of the document's parameters.
	 */
	private void runPage(HttpServletRequest req, HttpServletResponse resp, File f, boolean form) throws Exception {
		DocModel doc = readDoc(f);
		Map params = runParams(req, doc);
		DocModel result = RowFactory.run(doc, params);
		List pages = PageDrawer.render(result);
		StringBuffer html = new StringBuffer("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
		html.append(esc(result.getTitle())).append("</title></head>\n<body style=\"background:#808080;text-align:center\">\n");
		if (form) {
			html.append("<form method=\"get\" action=\"").append(esc(req.getRequestURI())).append("\" style=\"background:#fff;padding:8px\">\n");
			// Underscore parameters such as _xdoc or _key are carried as hidden fields, so a
			// resubmitted form runs the same document with the same key.
			for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (name.startsWith("_")) {
					html.append("<input type=\"hidden\" name=\"").append(esc(name)).append("\" value=\"")
							.append(esc(req.getParameter(name))).append("\">\n");
				}
			}
			// The TreeMap lists the fields in name order, and its values are the merged ones this
			// run used.
			for (Iterator i = new TreeMap(params).entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				html.append(esc((String) e.getKey())).append(" <input name=\"").append(esc((String) e.getKey()))
						.append("\" value=\"").append(esc(String.valueOf(e.getValue()))).append("\">\n");
			}
			html.append("<input type=\"submit\" value=\"").append(esc(Messages.get("swing.OK"))).append("\"></form>\n");
		}
		for (int i = 0; i < pages.size(); i++) {
			// Each page becomes a temporary PNG file, which the browser fetches by file name
			// through the temp function.
			File img = TempFile.createTempFile();
			ImageIO.write((BufferedImage) pages.get(i), "png", img);
			// The & is written as &amp; because the URL sits inside an HTML attribute.
			html.append("<p><img src=\"").append(esc(req.getContextPath())).append("/xdoc?_func=temp&amp;_file=")
					.append(img.getName()).append("\" style=\"box-shadow:2px 2px 6px #333\"></p>\n");
		}
		html.append("</body></html>\n");
		resp.setContentType("text/html; charset=UTF-8");
		resp.getWriter().print(html.toString());
	}

	/** the document's parameters (property "param"), with the request's values over them */
	private static Map runParams(HttpServletRequest req, DocModel doc) {
		// Parameters starting with _ are server settings and never reach the document; a request
		// value always replaces the document's.
		Map params = RowFactory.params(doc);
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!name.startsWith("_")) {
				params.put(name, req.getParameter(name));
			}
		}
		return params;
	}

	/** the document posted by the editor (DocBuilder$3, a PDF save), run with its own parameters, as a PDF */
	private void answerPosted(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// The whole body is one serialized document.
		DocModel doc = Serializer.read(req.getInputStream());
		DocModel result = RowFactory.run(doc);
		resp.setContentType("application/pdf");
		DocWriter.write(result, resp.getOutputStream(), "pdf");
	}

	/** the launcher's JNLP: codebase this server, the start jars, the editor's start query */
	private void jnlp(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The codebase is built from the request's scheme, host and port, so the launcher calls
		// back the address the browser used.
		String base = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath();
		// serverUrl and xdoc are URL-encoded inside the single argument, which is then XML-escaped
		// into the JNLP.
		StringBuffer args = new StringBuffer("xfunc=edit&serverUrl=").append(StringCodec.urlEncode(base));
		if (param(req, "_xdoc").length() > 0) {
			args.append("&xdoc=").append(StringCodec.urlEncode(param(req, "_xdoc")));
		}
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xml.append("<jnlp spec=\"1.0+\" codebase=\"").append(esc(base)).append("\">\n");
		xml.append("<information><title>XDOC</title><vendor>XDOC</vendor></information>\n<resources>\n");
		// Entries are trimmed and empty ones skipped, so "a.jar, ,b.jar" gives two jars.
		String[] jars = SysMgr.getProperty("xs.startJars", "xdoc.jar,dom4j.jar,jaxen.jar").split(",");
		for (int i = 0; i < jars.length; i++) {
			if (jars[i].trim().length() > 0) {
				xml.append("<jar href=\"_lib/").append(esc(jars[i].trim())).append("\"/>\n");
			}
		}
		xml.append("</resources>\n<application-desc main-class=\"com.hg.xdoc.XDocWebStart\"><argument>")
				.append(esc(args.toString())).append("</argument></application-desc>\n</jnlp>\n");
		resp.setContentType("application/x-java-jnlp-file; charset=UTF-8");
		resp.getWriter().print(xml.toString());
	}

	/** the sample code's client alone, run by "java -jar XDocService.jar" */
	private void serviceJar(HttpServletResponse resp) throws IOException {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The manifest names XDocService as the main class, so the jar runs with java -jar and
		// holds only that class file, read from this server's class path.
		mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, XDocService.class.getName());
		resp.setContentType("application/java-archive");
		JarOutputStream jar = new JarOutputStream(resp.getOutputStream(), mf);
		// The entry name is the class's package path: com/hg/xdoc/XDocService.class.
		jar.putNextEntry(new JarEntry(XDocService.class.getName().replace('.', '/') + ".class"));
		StreamUtil.copy(XDocService.class.getResourceAsStream("XDocService.class"), jar);
		jar.close();
	}

	/** "/_lib/update.txt" (written by ClsUtil.copyJars from xs.jarPath) and the jars listed there */
	private void lib(String path, HttpServletResponse resp) throws Exception {
		// The jars are copied into a _lib folder under the temporary folder, and update.txt serves
		// as the marker that a copy exists.
		File dir = new File(SysMgr.getTmpPath(), "_lib").getCanonicalFile();
		dir.mkdirs();
		// A null path info gives an empty name, which resolves to the folder itself and is
		// answered 404 by download.
		String name = path == null ? "" : path.substring(1);
		// A request for update.txt always recopies; any other name recopies only when update.txt
		// is missing.
		if (name.equals("update.txt") || !new File(dir, "update.txt").isFile()) {
			ClsUtil.copyJars(HgConfig.getConf("xs.jarPath", "${HOME}WEB-INF/lib"), dir.getPath());
		}
		download(new File(dir, name).getCanonicalFile(), resp);
	}

	private File workspace() throws IOException {
		// Made canonical so that the share folder built from it compares equal to the entries the
		// folders function lists.
		File root = new File(HgConfig.getConf("xs.workspace", "${HOME}WEB-INF/workspace")).getCanonicalFile();
		root.mkdirs();
		return root;
	}

	private File shareFolder() throws IOException {
		return new File(workspace(), "_share");
	}

	/** a workspace file ("./" allowed at the path's start) */
	private File file(String path) throws IOException {
		// A path of "" or "." resolves to the workspace root itself.
		String p = path.startsWith("./") ? path.substring(2) : path;
		return new File(workspace(), p).getCanonicalFile();
	}

	private File folder(String path) throws IOException {
		File f = file(path);
		if (!f.isDirectory()) {
			throw new FileNotFoundException(Messages.format("doc.FolderNotFound", path));
		}
		return f;
	}

	private static String parentOf(String path) {
		int i = path.lastIndexOf('/');
		// A top-level path gives "": a/b/c.xdoc gives a/b, and c.xdoc gives "".
		return i > 0 ? path.substring(0, i) : "";
	}

	private static DocModel readDoc(File f) throws Exception {
		if (!f.isFile()) {
			throw new FileNotFoundException(Messages.format("doc.NotFound", f.getName()));
		}
		InputStream in = new FileInputStream(f);
		try {
			DocModel doc = DocIO.readStream(in, FileCopier.getExtension(f.getName()));
			doc.filePath = f.getPath();
			return doc;
		} finally {
			in.close();
		}
	}

	private static void write(InputStream in, File f) throws IOException {
		OutputStream out = new FileOutputStream(f);
		try {
			StreamUtil.copy(in, out);
		} finally {
			out.close();
		}
	}

	private void download(File f, HttpServletResponse resp) throws IOException {
		if (!f.isFile()) {
			throw new FileNotFoundException(Messages.format("doc.NotFound", f.getName()));
		}
		String type = getServletContext().getMimeType(f.getName());
		resp.setContentType(type != null ? type : "application/octet-stream");
		// The file name is URL-encoded in the header, so non-ASCII names come out as %XX escapes.
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + StringCodec.urlEncode(f.getName()) + "\"");
		resp.setContentLength((int) f.length());
		copy(new FileInputStream(f), resp);
	}

	/**
	 * Closes the input even when writing fails; the response stream is left to the container.
	 */
	private static void copy(InputStream in, HttpServletResponse resp) throws IOException {
		try {
			StreamUtil.copy(in, resp.getOutputStream());
		} finally {
			in.close();
		}
	}

	/** a table answer, see ParamBuilder */
	private static void table(HttpServletResponse resp, String[] names, List rows) throws IOException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			// Writes a tab-separated header line, then one line per row with each cell escaped by
			// ParamBuilder.escape; an empty row list gives just the header.
			buf.append(i > 0 ? "\t" : "").append(names[i]);
		}
		for (int r = 0; r < rows.size(); r++) {
			String[] row = (String[]) rows.get(r);
			buf.append('\n');
			for (int i = 0; i < row.length; i++) {
				buf.append(i > 0 ? "\t" : "").append(ParamBuilder.escape(row[i]));
			}
		}
		text(resp, buf.toString());
	}

	private static void text(HttpServletResponse resp, String text) throws IOException {
		resp.setContentType("text/plain; charset=UTF-8");
		PrintWriter w = resp.getWriter();
		w.print(text);
		w.flush();
	}

	private static void error(HttpServletResponse resp, int status, String message) throws IOException {
		// Once the response is committed its status can no longer change, so the error is dropped.
		// Otherwise reset discards the headers and any buffered body.
		if (!resp.isCommitted()) {
			resp.reset();
			resp.setStatus(status);
			text(resp, message);
		}
	}

	private static String param(HttpServletRequest req, String name) {
		return param(req, name, "");
	}

	private static String param(HttpServletRequest req, String name, String def) {
		String v = req.getParameter(name);
		// A missing parameter gives def, never null.
		return v != null ? v : def;
	}

	private static String esc(String s) {
		StringBuffer buf = new StringBuffer();
		// Escapes <, >, & and double quotes for HTML text and attributes; null gives "".
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			buf.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : String.valueOf(c));
		}
		return buf.toString();
	}
}
