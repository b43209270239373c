/*
 * Loads the UI text bundle once, lazily and under a lock. A lookup with no text found answers the
 * key itself, so a missing or unreadable file never stops the caller.
 */
package com.hg.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 界面文字, 取自com/hg/util/messages.properties(UTF-8)
 */
public class Messages {
    private static ResourceBundle bundle;
    private static boolean loaded;

    private static synchronized ResourceBundle getBundle() {
        if (!loaded) {
            // Set before loading, so a failed load is logged once and never retried; bundle then
            // stays null.
            loaded = true;
            try {
                InputStream in = Messages.class.getResourceAsStream("messages.properties");
                try {
                    bundle = new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                HgLogger.error("messages.properties", ex);
            }
        }
        return bundle;
    }

    /**
     * @return the text of key, or the key itself when the bundle has none
     */
    public static String get(String key) {
        ResourceBundle b = getBundle();
        // A null bundle and an absent key both fall back to the key: get("doc.X") gives "doc.X".
        return b != null && b.containsKey(key) ? b.getString(key) : key;
    }

    public static String getString(String key) {
        return get(key);
    }

    /**
     * The text of key with {0} replaced by arg.
     */
    public static String format(String key, String arg) {
        return StringCodec.replace(get(key), "{0}", arg);
    }

    public static String getMessage(String key, String arg) {
        return format(key, arg);
    }

    public static boolean isEnglish() {
        // Reads the JVM default locale, which SysMgr.init can set from the property locale.
        return "en".equals(Locale.getDefault().getLanguage());
    }
}
