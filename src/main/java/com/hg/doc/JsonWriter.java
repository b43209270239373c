/*
 * Converts a document model to JSON text and back. toJson builds nested LinkedHashMaps so keys
 * keep their insertion order, turns property and attribute maps into sorted string maps, and
 * recurses over the binding items and the element tree before handing the map to JsonUtil. read
 * parses the text with its own recursive-descent parser, whose methods share a one-element
 * position array. It then fills a new DocModel, recreating elements by their "kind" through
 * Serializer.create, and calls link only after every part is set.
 */
package com.hg.doc;

import com.hg.util.HgException;
import com.hg.util.JsonUtil;
import com.hg.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The document as JSON, with the content of the .xdoc format:
 * {"viewType","width","height","inlineImports","info":{..},"properties":{..},"attributes":{..},
 * "items":[{"name","attributes":{..},"items":[..]}],"data","body":{"kind","attributes":{..},
 * "children":[..]}}. read turns such text back into a model.
 */
public class JsonWriter {

    public static String toJson(DocModel model) {
        // A LinkedHashMap keeps keys in the order they are put, so the top-level keys are handed
        // to JsonUtil in this order.
        Map map = new LinkedHashMap();
        map.put("viewType", model.viewType);
        map.put("width", new Integer(model.pageWidth));
        map.put("height", new Integer(model.pageHeight));
        map.put("inlineImports", Boolean.valueOf(model.inlineImports));
        Map info = new LinkedHashMap();
        info.put("title", model.info.title);
        info.put("author", model.info.author);
        info.put("organization", model.info.organization);
        info.put("description", model.info.description);
        info.put("time", new Long(model.info.time));
        map.put("info", info);
        map.put("properties", strings(model.properties));
        map.put("attributes", strings(model.attributes));
        map.put("items", items(model.items));
        // The "data" key is left out when there is no data; read then gets null from map.get and
        // the model's data stays null.
        if (model.data != null) {
            map.put("data", model.data);
        }
        map.put("body", element(model.body));
        return JsonUtil.toJson(map, true);
    }

    /**
     * Copies into a TreeMap so keys come out sorted; keys become strings through String.valueOf
     * and null values become "", e.g. {b=null, a=1} gives {"a":"1","b":""}.
     */
    private static Map strings(Map map) {
        TreeMap result = new TreeMap();
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            Object value = map.get(key);
            result.put(String.valueOf(key), value != null ? value.toString() : "");
        }
        return result;
    }

    /**
     * Recurses into each item's own items list, so nested binding items keep their tree shape; an
     * empty list gives [].
     */
    private static List items(List items) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            BindingItem item = (BindingItem) items.get(i);
            Map map = new LinkedHashMap();
            map.put("name", item.name);
            map.put("attributes", strings(item.attributes));
            map.put("items", items(item.items));
            list.add(map);
        }
        return list;
    }

    private static Map element(DocItem item) {
        Map map = new LinkedHashMap();
        // An item's own kind wins; only when it is null is the kind derived from the item's class.
        map.put("kind", item.kind != null ? item.kind : Serializer.kindOf(item.getClass()));
        map.put("attributes", strings(item.getAttributes()));
        ArrayList children = new ArrayList();
        for (int i = 0; i < item.children.size(); i++) {
            children.add(element((DocItem) item.children.get(i)));
        }
        map.put("children", children);
        return map;
    }

    /**
     * Reads a model from JSON text as toJson writes it.
     */
    public static DocModel read(String json) throws HgException {
        Map map;
        try {
            // pos holds the read position shared by parse, skip and expect; being an array lets
            // the recursive calls advance it for their callers.
            int[] pos = {0};
            map = (Map) parse(json, pos);
        } catch (Exception e) {
            throw new HgException(Messages.format("doc.BadFormat", e.getMessage()), e);
        }
        DocModel model = new DocModel();
        model.viewType = string(map.get("viewType"), "page");
        model.pageWidth = BoxElement.toInt(string(map.get("width"), ""), 595);
        model.pageHeight = BoxElement.toInt(string(map.get("height"), ""), 842);
        // Only the exact text "false" turns inlineImports off; a missing key or any other value
        // leaves it on.
        model.inlineImports = !"false".equals(string(map.get("inlineImports"), ""));
        Map info = map.get("info") instanceof Map ? (Map) map.get("info") : new HashMap();
        model.info.title = string(info.get("title"), "");
        model.info.author = string(info.get("author"), "");
        model.info.organization = string(info.get("organization"), "");
        model.info.description = string(info.get("description"), "");
        // time is taken only when it parsed as a number; parse gives a Double, which longValue
        // truncates.
        if (info.get("time") instanceof Number) {
            model.info.time = ((Number) info.get("time")).longValue();
        }
        if (map.get("properties") instanceof Map) {
            model.properties.putAll((Map) map.get("properties"));
        }
        if (map.get("attributes") instanceof Map) {
            model.attributes.putAll((Map) map.get("attributes"));
        }
        // readItems treats a null list as empty, so a missing "items" key adds nothing.
        readItems((List) map.get("items"), model.items);
        model.data = (String) map.get("data");
        if (map.get("body") instanceof Map) {
            model.body = (BoxElement) readElement(model, (Map) map.get("body"));
        }
        model.backdrop = model.properties.get("backdrop");
        model.link();
        return model;
    }

    private static String string(Object value, String def) {
        return value != null ? value.toString() : def;
    }

    private static void readItems(List list, List items) {
        // The null check on list also ends the recursion for items that have no "items" key.
        for (int i = 0; list != null && i < list.size(); i++) {
            Map map = (Map) list.get(i);
            BindingItem item = new BindingItem(string(map.get("name"), ""));
            if (map.get("attributes") instanceof Map) {
                item.attributes.putAll((Map) map.get("attributes"));
            }
            readItems((List) map.get("items"), item.items);
            items.add(item);
        }
    }

    private static DocItem readElement(DocModel model, Map map) {
        HashMap attrs = new HashMap();
        if (map.get("attributes") instanceof Map) {
            attrs.putAll((Map) map.get("attributes"));
        }
        // An element without a "kind" is created as "box".
        DocItem item = Serializer.create(string(map.get("kind"), "box"), model, attrs);
        List children = (List) map.get("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            item.children.add(readElement(model, (Map) children.get(i)));
        }
        return item;
    }

    /**
     * A small JSON parser: objects give LinkedHashMaps, arrays ArrayLists, numbers Doubles.
     */
    private static Object parse(String s, int[] pos) {
        // skip and charAt throw StringIndexOutOfBoundsException when the text ends too early; read
        // turns that into an HgException.
        skip(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map map = new LinkedHashMap();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                skip(s, pos);
                // A key is parsed as any value and cast to String, so a key that is not a quoted
                // string fails with ClassCastException.
                String key = (String) parse(s, pos);
                skip(s, pos);
                expect(s, pos, ':');
                map.put(key, parse(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]) == '}') {
                    pos[0]++;
                    return map;
                }
                expect(s, pos, ',');
            }
        } else if (c == '[') {
            List list = new ArrayList();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(parse(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]) == ']') {
                    pos[0]++;
                    return list;
                }
                expect(s, pos, ',');
            }
        } else if (c == '"') {
            StringBuffer buf = new StringBuffer();
            pos[0]++;
            // Reads characters up to the closing quote; a backslash makes the next character an
            // escape, so an escaped quote does not end the string.
            while ((c = s.charAt(pos[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(pos[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
                        pos[0] += 4;
                    } else {
                        // n, r, t, b and f map by position to the control characters; any other
                        // escaped character, such as a quote, a backslash or a slash, stands for
                        // itself.
                        int k = "nrtbf".indexOf(c);
                        c = k >= 0 ? "\n\r\t\b\f".charAt(k) : c;
                    }
                }
                buf.append(c);
            }
            return buf.toString();
        }
        int start = pos[0];
        // A bare word ends at a comma, a closing bracket or brace, whitespace, or the end of the
        // text.
        while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]);
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        } else if (word.equals("null")) {
            return null;
        }
        // Any other word is parsed as a number and always gives a Double, e.g. 595 becomes 595.0;
        // a word that is not a number throws NumberFormatException.
        return new Double(word);
    }

    private static void skip(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String s, int[] pos, char c) {
        // The position moves past the character even when it does not match; the message gives the
        // index of that character.
        if (s.charAt(pos[0]++) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + (pos[0] - 1));
        }
    }
}
