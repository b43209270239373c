package com.hg.util;

/**
 * 内容类型与文件类型(扩展名)对照
 */
public class MimeTypes {
    private static final String[][] TYPES = {
        { "text/plain", "txt" }, { "text/html", "html" }, { "text/xml", "xml" },
        { "application/xml", "xml" }, { "application/json", "json" }, { "text/csv", "csv" },
        { "application/pdf", "pdf" }, { "application/zip", "zip" }, { "image/png", "png" },
        { "image/jpeg", "jpg" }, { "image/gif", "gif" }, { "image/svg+xml", "svg" },
        { "image/bmp", "bmp" }, { "application/javascript", "js" }, { "text/css", "css" },
        { "image/jpeg", "jpeg" }, { "text/html", "htm" }, { "application/octet-stream", null } };

    /**
     * The first pair of a content type gives its file type.
     * @return file type of a content type, e.g. "text/plain" gives "txt"; an unknown type gives
     *         its subtype without "x-", e.g. "application/x-xdoc" gives "xdoc"; octet-stream or an
     *         empty type gives null, so a caller falls back to the file name
     */
    public static String getMimeType(String contentType) {
        String ct = contentType.toLowerCase();
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0].equals(ct))
                return TYPES[i][1];
        }
        String sub = ct.substring(ct.indexOf('/') + 1);
        if (sub.startsWith("x-"))
            sub = sub.substring(2);
        return sub.length() > 0 ? sub : null;
    }
}
