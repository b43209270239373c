/*
 * Keeps user options in one lazily loaded Properties map that every static method shares. On the
 * first read the map is filled from .xdoc/xdoc.properties under the user's home directory, but
 * only when DocSettings.enabled is set and the file exists; otherwise it starts empty. The get,
 * getOption and getOrDefault variants all read this map with a default. put changes the map under
 * the class lock and then writes the whole map back through save. Load and save errors are logged,
 * never thrown.
 */
package com.hg.doc;

import com.hg.util.HgLogger;
import com.hg.util.SystemProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 用户设置, 保存在用户目录下的 .xdoc/xdoc.properties
 * (DocSettings.enabled为false时只在内存中)
 */
public class AppConfig {
    private static Properties options;

    private static File getFile() {
        return new File(SystemProps.getSystemProperty("user.home", "."), ".xdoc/xdoc.properties");
    }

    /**
     * Synchronized so that concurrent first calls load the file only once. options is assigned
     * before loading, so a failed load keeps a partial or empty map and the file is not read
     * again.
     */
    private static synchronized Properties getOptions() {
        if (options == null) {
            options = new Properties();
            File f = getFile();
            if (DocSettings.enabled && f.exists()) {
                try {
                    InputStream in = new FileInputStream(f);
                    options.load(in);
                    in.close();
                } catch (Exception ex) {
                    HgLogger.error(ex);
                }
            }
        }
        return options;
    }

    /**
     * @return the option, or "" when not set
     */
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defaultValue) {
        return getOptions().getProperty(key, defaultValue);
    }

    public static String getOption(String key) {
        return get(key);
    }

    public static String getOption(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String getOrDefault(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    /**
     * Sets the option (null removes it) and saves.
     */
    public static void put(String key, String value) {
        // Only the change is locked here; save takes the same class lock itself.
        synchronized (AppConfig.class) {
            if (value == null)
                getOptions().remove(key);
            else
                getOptions().setProperty(key, value);
        }
        save();
    }

    public static synchronized void save() {
        // While no option has been read or set, options is null and the file is left alone.
        if (!DocSettings.enabled || options == null)
            return;
        try {
            File f = getFile();
            // Creates the .xdoc directory on the first save.
            f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(f);
            options.store(out, "XDOC");
            out.close();
        } catch (Exception ex) {
            HgLogger.error(ex);
        }
    }
}
