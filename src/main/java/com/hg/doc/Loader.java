package com.hg.doc;

import com.hg.util.FileCopier;
import com.hg.util.HgException;
import com.hg.util.Messages;
import com.hg.util.SysMgr;

import java.io.File;
import java.io.InputStream;

/**
 * Loading and saving documents for the editor, and the document file types.
 */
public class Loader {
    /** the document server used when the setting doc.server is empty */
    public static String defaultServer = "";
    /** the server URL offered at login when none is stored */
    public static String defaultUrl = "http://localhost:8080/";
    private static boolean saas;

    public static DocModel load(String source, String format) throws Exception {
        return DocIO.read(source, format);
    }

    /**
     * @param source a File, an InputStream (type told by its content) or a source for DocIO.read
     */
    public static Object loadFrom(Object source) throws Exception {
        if (source instanceof File) {
            String path = ((File) source).getPath();
            return DocIO.read(path, FileCopier.getExtension(path));
        } else if (source instanceof InputStream) {
            return DocIO.readStream((InputStream) source, "");
        }
        return DocIO.read(String.valueOf(source), "");
    }

    /**
     * @return the file at the path; an exception when there is none
     */
    public static Object openFile(String path) throws HgException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new HgException(Messages.format("doc.NotFound", path));
        }
        return file;
    }

    public static void saveTo(DocModel model, String path) throws Exception {
        DocIO.write(model, path);
    }

    public static boolean isXdocFile(String path) {
        String ext = FileCopier.getExtension(path);
        String[] exts = getExtensions();
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** extensions of files in the .xdoc format */
    public static String[] getExtensions() {
        return new String[]{"xdoc", "xml"};
    }

    /** extensions of every file type that opens as a document */
    public static String[] getDocumentExtensions() {
        return new String[]{"xdoc", "xml", "json", "txt"};
    }

    public static boolean isDocumentType(String ext) {
        String[] exts = getDocumentExtensions();
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the element of the model with that name, or null
     */
    public static Object findById(DocModel model, String id) {
        return model.body.findByName(id);
    }

    /**
     * @return the name with each character a file name cannot hold replaced by '_'
     */
    public static String toSafeName(String name) {
        StringBuffer buf = new StringBuffer();
        String trimmed = name.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            buf.append(c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return buf.toString();
    }

    /**
     * A server key is needed unless the setting doc.requireKey is "false".
     */
    public static boolean requiresKey() {
        return !"false".equals(SysMgr.getProperty("doc.requireKey", "true"));
    }

    public static void setSaas(boolean value) {
        saas = value;
    }
}
