/*
 * Turns Java values into JSON text. toJson writes a map as an object. toLiteral chooses the form
 * of each value and recurses into maps, arrays and collections. quote escapes every string,
 * including map keys and any other value through its toString. Because the three methods call one
 * another, nested maps and lists come out as nested JSON.
 */
package com.hg.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON文本工具
 */
public class JsonUtil {
    /**
     * @return text as a JSON string literal with quotes; null gives null
     */
    public static String quote(String text) {
        if (text == null)
            return "null";
        StringBuffer buf = new StringBuffer("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '"': buf.append("\\\""); break;
            case '\\': buf.append("\\\\"); break;
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            case '\b': buf.append("\\b"); break;
            case '\f': buf.append("\\f"); break;
            default:
                if (c < 0x20 || c == '\u2028' || c == '\u2029')
                    buf.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
                else
                    buf.append(c);
            }
        }
        return buf.append('"').toString();
    }

    /**
     * Numbers and booleans as they are, maps as objects, collections and arrays as arrays,
     * everything else as a string.
     */
    public static String toLiteral(Object value) {
        if (value == null)
            return "null";
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        if (value instanceof Map)
            return toJson((Map) value, false);
        // An Object[] is wrapped by Arrays.asList so arrays and collections share one loop. Arrays
        // of primitives are not Object[], so they fall through to quote.
        if (value instanceof Object[] || value instanceof Collection) {
            Iterator it = value instanceof Collection ? ((Collection) value).iterator()
                    : java.util.Arrays.asList((Object[]) value).iterator();
            StringBuffer buf = new StringBuffer("[");
            while (it.hasNext()) {
                buf.append(toLiteral(it.next()));
                if (it.hasNext())
                    buf.append(",");
            }
            return buf.append("]").toString();
        }
        return quote(value.toString());
    }

    /**
     * pretty puts each entry on its own line, indented with a tab.
     */
    public static String toJson(Map map, boolean pretty) {
        StringBuffer buf = new StringBuffer("{");
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (pretty)
                buf.append("\r\n\t");
            // A key that is not a string goes through String.valueOf, so a null key is written as
            // the string "null".
            buf.append(quote(String.valueOf(e.getKey()))).append(pretty ? ": " : ":");
            buf.append(toLiteral(e.getValue()));
            if (it.hasNext())
                buf.append(",");
        }
        // An empty map gives "{}" even when pretty, because the closing line break is added only
        // after at least one entry.
        if (pretty && map.size() > 0)
            buf.append("\r\n");
        return buf.append("}").toString();
    }
}
