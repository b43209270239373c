/*
 * Runs a server document over HTTP and saves the result. run sends the key, the document, a format
 * taken from the target file's extension and each parameter in one URL-encoded form POST to
 * <url>/xdoc, then writes the answer's bytes to the file. A status of 400 or more becomes an
 * IOException carrying the server's text. main builds the same call from a single URL argument.
 */
package com.hg.xdoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The client of the server panel's sample code, served alone as XDocService.jar (it needs the JDK
 * only): runs a document of the server with parameters and stores the result in the format of the
 * file's extension.
 */
public class XDocService {
    /**
     * Base address without "/xdoc"; run appends it.
     */
    private String url;
    private String key;

    /**
     * @param url the server, e.g. http://127.0.0.1:8080
     */
    public XDocService(String url, String key) {
        this.url = url;
        this.key = key;
    }

    public void run(String xdoc, Map param, File file) throws IOException {
        String name = file.getName();
        StringBuffer query = new StringBuffer("_func=run&_key=").append(encode(key));
        query.append("&_xdoc=").append(encode(xdoc));
        // Takes everything after the last dot, so report.pdf gives pdf; a name with no dot sends
        // the whole name.
        query.append("&_format=").append(encode(name.substring(name.lastIndexOf('.') + 1)));
        for (Iterator i = param.keySet().iterator(); i.hasNext();) {
            Object k = i.next();
            // Keys and values go through String.valueOf, so a null value is sent as the text
            // "null".
            query.append('&').append(encode(String.valueOf(k))).append('=').append(encode(String.valueOf(param.get(k))));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "/xdoc").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(query.toString().getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() >= 400) {
            // the server's message
            throw new IOException(new String(readAll(conn.getErrorStream()), "UTF-8"));
        }
        // The whole answer is buffered before the file is opened, so a failed read leaves the
        // target file untouched.
        byte[] result = readAll(conn.getInputStream());
        out = new FileOutputStream(file);
        out.write(result);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Reads until the end of the stream, and the stream is closed here rather than by the
        // caller.
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * A JSON literal's value: a string without its quotes and escapes ("a\"b" gives a"b), a
     * number or boolean as it is.
     */
    private static String literal(String s) {
        // Text that is not a quoted string, such as 12 or true, is returned unchanged.
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) {
            return s;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    // Each letter maps to the control character at the same index: n is at index 2
                    // and gives \n.
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * java -jar XDocService.jar "http://host/xdoc?_key=..&_xdoc=..&_to=file.pdf&name=value..."
     */
    public static void main(String[] args) throws IOException {
        int q = args[0].indexOf('?');
        String base = args[0].substring(0, q);
        Map param = new HashMap();
        String[] pairs = args[0].substring(q + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            // Pairs with no '=' or an empty name are skipped.
            if (eq > 0) {
                String name = URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
                // the sample code writes each parameter's value as a JSON literal
                param.put(name, name.startsWith("_") ? value : literal(value));
            }
        }
        // The underscore settings are removed so that only document parameters reach run.
        String key = (String) param.remove("_key");
        String xdoc = (String) param.remove("_xdoc");
        String to = (String) param.remove("_to");
        new XDocService(base.endsWith("/xdoc") ? base.substring(0, base.length() - 5) : base, key).run(xdoc, param, new File(to));
    }
}
