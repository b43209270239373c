package com.hg.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 参数表工具
 */
public class QueryUtil {
    /**
     * Parses "a=1&b=2" (a leading "?" is skipped); names and values are URL-decoded and a bare
     * name maps to "".
     */
    public static Map parseQuery(String query) {
        Map map = new HashMap();
        if (query == null)
            return map;
        if (query.startsWith("?"))
            query = query.substring(1);
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0)
                continue;
            int pos = pairs[i].indexOf('=');
            if (pos < 0)
                map.put(StringCodec.urlDecode(pairs[i]), "");
            else
                map.put(StringCodec.urlDecode(pairs[i].substring(0, pos)),
                        StringCodec.urlDecode(pairs[i].substring(pos + 1)));
        }
        return map;
    }

    /**
     * @return the key as stored in the map: the key itself, else the first key equal to it
     *         ignoring case, else the key itself
     */
    public static Object findKey(Map map, String key) {
        if (map.containsKey(key))
            return key;
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Object k = it.next();
            if (k != null && k.toString().equalsIgnoreCase(key))
                return k;
        }
        return key;
    }

    /**
     * Value of key (matched by findKey) as a string, or defaultValue when missing or null.
     */
    public static String getString(Map map, String key, String defaultValue) {
        Object value = map.get(findKey(map, key));
        return value != null ? value.toString() : defaultValue;
    }

    public static String getValue(Map map, String key, String defaultValue) {
        return getString(map, key, defaultValue);
    }

    public static String getParam(Map map, String key, String defaultValue) {
        return getString(map, key, defaultValue);
    }
}
