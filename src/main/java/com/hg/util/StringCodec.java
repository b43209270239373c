package com.hg.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.UUID;

/**
 * 字符串编码工具
 */
public class StringCodec {
    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String toBase64(byte[] data) {
        return encodeBase64(data);
    }

    /**
     * @return 32 hex digits, usable as a file name
     */
    public static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * e.g. 512 gives "512B", 1536 gives "1.5KB", 10485760 gives "10MB".
     */
    public static String formatSize(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double v = size;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        String s = String.valueOf(Math.round(v * 10) / 10.0);
        if (s.endsWith(".0"))
            s = s.substring(0, s.length() - 2);
        return s + units[i];
    }

    /**
     * Left-pads text with padding up to len characters; longer text is kept whole.
     */
    public static String pad(String text, int len, String padding) {
        if (text == null)
            text = "";
        StringBuffer buf = new StringBuffer();
        while (buf.length() + text.length() < len) {
            buf.append(padding);
        }
        if (buf.length() + text.length() > len && buf.length() > 0)
            buf.setLength(len - text.length());
        return buf.append(text).toString();
    }

    public static String padNumber(long num, int len, String padding) {
        return pad(String.valueOf(num), len, padding);
    }

    /**
     * Plain text replacement of every occurrence; null text gives null.
     */
    public static String replace(String text, String from, String to) {
        if (text == null || from == null || from.length() == 0)
            return text;
        StringBuffer buf = new StringBuffer();
        int start = 0, pos;
        while ((pos = text.indexOf(from, start)) >= 0) {
            buf.append(text, start, pos).append(to);
            start = pos + from.length();
        }
        return buf.append(text.substring(start)).toString();
    }

    /**
     * UTF-8 decoding; text that is not validly encoded comes back as it is.
     */
    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception ex) {
            return text;
        }
    }

    /**
     * UTF-8 encoding with spaces as %20, so the result fits paths and queries alike.
     */
    public static String urlEncode(String text) {
        try {
            return replace(URLEncoder.encode(text, "UTF-8"), "+", "%20");
        } catch (Exception ex) {
            return text;
        }
    }
}
