package com.hg.doc;

import com.hg.util.FileCopier;
import com.hg.util.HgException;
import com.hg.util.HttpContent;
import com.hg.util.Messages;
import com.hg.util.StreamUtil;
import com.hg.util.SysMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads documents from files, URLs and the document server, and writes them to files.
 * Types: xdoc or xml (Serializer), json (JsonWriter), txt (a document holding the text).
 */
public class DocIO {

    /**
     * @param source a file path; a file:, http: or https: URL; a "./" path on the document
     *            server (the setting doc.server is the server's base URL, the path is appended
     *            to it and fetched like any http URL; when it is empty, the server that started the
     *            program, serverUrl + "/xdoc"); or the document text itself
     * @param type the type, "" to take it from the source
     */
    public static DocModel read(String source, String type) throws Exception {
        if (source == null || source.trim().length() == 0) {
            throw new HgException(Messages.format("doc.NotFound", ""));
        }
        source = source.trim();
        if (source.startsWith("<") || source.startsWith("{")) {
            return readStream(new ByteArrayInputStream(source.getBytes("UTF-8")), type);
        }
        String[] sourceType = {type != null ? type : ""};
        InputStream in = open(source, sourceType);
        try {
            DocModel model = readStream(in, sourceType[0]);
            model.filePath = source;
            return model;
        } finally {
            in.close();
        }
    }

    /**
     * Reads a document from a stream, which stays open.
     *
     * @param type xdoc, xml, json or txt; "" to tell by the first character
     */
    public static DocModel readStream(InputStream in, String type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtil.copy(in, out);
        byte[] bytes = out.toByteArray();
        String t = type != null ? type.toLowerCase() : "";
        if (t.length() == 0) {
            String head = new String(bytes, 0, Math.min(bytes.length, 64), "UTF-8").trim();
            t = head.startsWith("{") ? "json" : head.startsWith("<") ? "xml" : "txt";
        }
        if (t.equals("json")) {
            return JsonWriter.read(new String(bytes, "UTF-8"));
        } else if (t.equals("txt") || t.equals("text")) {
            DocModel model = new DocModel();
            model.viewType = "text";
            TextElement text = new TextElement(model);
            text.left = 36;
            text.top = 36;
            text.width = model.pageWidth - 72;
            text.sizeMode = "autoheight";
            text.setAttribute("text", new String(bytes, "UTF-8"));
            text.relayout();
            model.body.children.add(text);
            return model;
        }
        return Serializer.read(new ByteArrayInputStream(bytes));
    }

    /**
     * @return the content of a source (see read) as text
     */
    public static String readText(String source) throws Exception {
        InputStream in = open(source, new String[]{""});
        try {
            return new String(StreamUtil.readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Opens a source; type[0] is set to the source's type when it is empty.
     */
    static InputStream open(String source, String[] type) throws Exception {
        if (source.startsWith("./")) {
            String server = SysMgr.getProperty("doc.server");
            if (server.length() == 0 && SysMgr.getProperty("serverUrl").length() > 0) {
                server = ParamBuilder.toServiceUrl(SysMgr.getProperty("serverUrl"));
            }
            if (server.length() == 0) {
                throw new HgException(Messages.format("doc.NotFound", source));
            }
            source = (server.endsWith("/") ? server : server + "/") + source.substring(2);
        }
        if (source.startsWith("http:") || source.startsWith("https:")) {
            HttpContent content;
            try {
                content = new HttpContent((HttpURLConnection) new URL(source).openConnection());
            } catch (FileNotFoundException e) {
                throw new HgException(Messages.format("doc.NotFound", source), e);
            }
            if (type[0].length() == 0) {
                type[0] = content.getMimeType();
            }
            return content.getInputStream();
        }
        if (source.startsWith("file:")) {
            source = new File(new URL(source).toURI()).getPath();
        }
        File file = new File(source);
        if (!file.isFile()) {
            throw new HgException(Messages.format("doc.NotFound", source));
        }
        if (type[0].length() == 0) {
            type[0] = FileCopier.getExtension(source);
        }
        return new FileInputStream(file);
    }

    /**
     * Writes the document to a file in the format its extension names (DocWriter.formatFor); the
     * drawn formats show it as its run makes it.
     */
    public static void write(DocModel model, String path) throws Exception {
        String format = DocWriter.formatFor(path);
        if (",pdf,png,jpg,gif,bmp,".indexOf("," + format + ",") >= 0) {
            model = RowFactory.run(model);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            DocWriter.write(model, out, format);
        } finally {
            out.close();
        }
    }
}
