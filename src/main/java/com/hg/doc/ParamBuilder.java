package com.hg.doc;

import com.hg.util.HgException;
import com.hg.util.StreamUtil;
import com.hg.util.StringCodec;
import com.hg.util.SysMgr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client of the document server (com.hg.xs.XDocServlet), and builder of single requests to it.
 * A request is the service URL ("<server>/xdoc") with _func, _key and the parameters in the
 * query; a body (upload, posted data) goes raw. An answer is text (UTF-8): a message, a file,
 * or a table: the first line holds the column names, each further line a row, the values
 * separated by tabs (tab, line break and backslash escaped with a backslash). An error status
 * carries its message as text.
 */
public class ParamBuilder {
	private String serviceUrl = "";
	private String key = "";
	private String user = "";
	private boolean connected;
	private boolean loggedIn;

	public ParamBuilder() {
	}

	/**
	 * A server address with "/xdoc" appended when missing, e.g. "http://h:8080/" gives
	 * "http://h:8080/xdoc".
	 */
	public static String toServiceUrl(String url) {
		url = url.trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url.endsWith("/xdoc") ? url : url + "/xdoc";
	}

	public void setServer(String url, String key) {
		serviceUrl = toServiceUrl(url);
		this.key = key == null ? "" : key;
	}

	/**
	 * Signs in with the key; a refused key is thrown with the server's message. The session
	 * cookie is kept, and the setting doc.server names this server, so "./" documents read
	 * through DocIO come from it in the same session.
	 */
	public void connect(String url, String key) throws Exception {
		connected = false;
		loggedIn = false;
		setServer(url, key);
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		List rows;
		try {
			rows = table(call(serviceUrl, "connect", null, null));
		} catch (HgException e) {
			connected = true; // the server answered, but refused
			throw e;
		}
		connected = true;
		loggedIn = true;
		user = rows.size() > 0 ? String.valueOf(((HashMap) rows.get(0)).get("USER")) : "";
		SysMgr.setProperty("doc.server", serviceUrl);
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getKey() {
		return key;
	}

	/** the user the server gave for the key, "" before sign-in */
	public String getUser() {
		return user;
	}

	/**
	 * One page of the files (not folders) of a folder: rows NAME, SIZE, DATE; search filters by
	 * name.
	 */
	public List listFiles(String path, int start, int count, String search) throws Exception {
		return table(call(serviceUrl, "list", new String[]{"path", path, "start", String.valueOf(start),
				"count", String.valueOf(count), "search", search}, null));
	}

	/** the sub folders of a folder: rows NAME */
	public List listFolders(String path) throws Exception {
		return table(call(serviceUrl, "folders", new String[]{"path", path}, null));
	}

	/** the parameters of a document: rows NAME, VALUE */
	public List getParameters(String path) throws Exception {
		return table(call(serviceUrl, "params", new String[]{"path", path}, null));
	}

	public void upload(InputStream in, String path) throws Exception {
		call(serviceUrl, "upload", new String[]{"path", path}, in).close();
	}

	/**
	 * Shares a document on the server set by setServer under name (e.g. "_a_xxx.xdoc"); runtip
	 * tells what may run it ("report", "form").
	 */
	public void upload(InputStream in, String name, String user, String docName, String runtip) throws Exception {
		call(serviceUrl, "share", new String[]{"name", name, "user", user, "title", docName, "runtip", runtip}, in).close();
	}

	public void download(OutputStream out, String path) throws Exception {
		InputStream in = call(serviceUrl, "download", new String[]{"path", path}, null);
		StreamUtil.copy(in, out);
		in.close();
	}

	public void delete(String path) throws Exception {
		call(serviceUrl, "delete", new String[]{"path", path}, null).close();
	}

	public void createFolder(String path) throws Exception {
		call(serviceUrl, "mkdir", new String[]{"path", path}, null).close();
	}

	/** asks the server at url to register the mail address; the server's reply */
	public String registerMail(String url, String mail) throws Exception {
		return text(call(toServiceUrl(url), "register", new String[]{"mail", mail}, null));
	}

	/** posts data (a licence as a data: URL) to the server; the answer stream */
	public Object put(String url, String data) throws Exception {
		return call(toServiceUrl(url), "license", null, new ByteArrayInputStream(data.getBytes("UTF-8")));
	}

	/** as put, the answer as text */
	public String send(String url, String data) throws Exception {
		return text((InputStream) put(url, data));
	}

	/**
	 * Sends a request; with a body it is a POST. An error status is thrown with the answer text.
	 */
	private InputStream call(String service, String func, String[] params, InputStream body) throws Exception {
		if (service.length() == 0 || service.equals("/xdoc")) {
			throw new HgException(com.hg.util.Messages.get("doc.NotConnect"));
		}
		StringBuffer url = new StringBuffer(service);
		url.append("?_func=").append(func);
		if (key.length() > 0) {
			url.append("&_key=").append(StringCodec.urlEncode(key));
		}
		for (int i = 0; params != null && i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(StringCodec.urlEncode(params[i + 1] == null ? "" : params[i + 1]));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			StreamUtil.copy(body, out);
			out.close();
		}
		if (conn.getResponseCode() >= 400) {
			InputStream err = conn.getErrorStream();
			String msg = err != null ? text(err) : "";
			throw new HgException(msg.length() > 0 ? msg : conn.getResponseCode() + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static String text(InputStream in) throws Exception {
		String s = new String(StreamUtil.readBytes(in), "UTF-8");
		in.close();
		return s;
	}

	/** reads a table answer into rows (HashMap of column name to value) */
	private static List table(InputStream in) throws Exception {
		List rows = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line = reader.readLine();
			if (line == null) {
				return rows;
			}
			String[] names = line.split("\t", -1);
			while ((line = reader.readLine()) != null) {
				String[] values = line.split("\t", -1);
				HashMap row = new HashMap();
				for (int i = 0; i < names.length; i++) {
					row.put(names[i], i < values.length ? unescape(values[i]) : "");
				}
				rows.add(row);
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	/** the escaping of a table value (the server writes with escape) */
	public static String escape(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\t') {
				buf.append("\\t");
			} else if (c == '\n') {
				buf.append("\\n");
			} else if (c == '\r') {
				buf.append("\\r");
			} else if (c == '\\') {
				buf.append("\\\\");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				buf.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
