package com.hg.util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * 系统属性管理: 运行属性(xdoc.conf及程序设置), 应用目录(属性home), 临时目录
 */
public class SysMgr {
    private static Properties props = new Properties();

    /**
     * @return the property, else the Java system property, else ""
     */
    public static String getProperty(String key) {
        return getProperty(key, "");
    }

    public static String getProperty(String key, String defaultValue) {
        String value = props.getProperty(key);
        return value != null ? value : SystemProps.getSystemProperty(key, defaultValue);
    }

    /**
     * A null value removes the property.
     */
    public static void setProperty(String key, String value) {
        if (value == null)
            props.remove(key);
        else
            props.setProperty(key, value);
    }

    /**
     * Application folder, ending with a separator: property "home" (the server sets it to the web
     * application's folder), else the working folder.
     */
    private static String getHome() {
        String home = getProperty("home", SystemProps.getSystemProperty("user.dir", "."));
        return home.endsWith("/") || home.endsWith(File.separator) ? home : home + File.separator;
    }

    /**
     * Replaces ${HOME} with the application folder; a relative file path is taken from that
     * folder too. URLs and class:// paths are kept.
     */
    public static String getRealPath(String path) {
        if (path.indexOf("${HOME}") >= 0)
            return StringCodec.replace(path, "${HOME}", getHome());
        if (path.indexOf("://") > 0 || path.startsWith("file:") || new File(path).isAbsolute())
            return path;
        return getHome() + path;
    }

    /**
     * Property "doc.tmpPath", else xdoc under the system temporary folder; created if missing and
     * ending with a separator, so file names can be appended.
     */
    public static String getTmpPath() {
        String tmp = getProperty("doc.tmpPath", "");
        if (tmp.length() == 0)
            tmp = new File(SystemProps.getSystemProperty("java.io.tmpdir", "."), "xdoc").getPath();
        new File(tmp).mkdirs();
        return tmp.endsWith("/") || tmp.endsWith(File.separator) ? tmp : tmp + File.separator;
    }

    /**
     * Desktop start: settings from xdoc.conf (HgConfig.getHgConf), with the user interface.
     */
    public static void init() {
        init(true);
    }

    /**
     * @param ui
     *            true applies look and feel; false for the server (no user interface)
     */
    public static void init(boolean ui) {
        Properties conf = new Properties();
        try {
            InputStream in = new ConfigFile(HgConfig.getHgConf()).openStream();
            conf.load(in);
            in.close();
        } catch (Exception ex) {
            HgLogger.warn("xdoc.conf: " + ex);
        }
        init(conf, ui);
    }

    /**
     * Adds the given settings; properties already set (e.g. from applet parameters) and those
     * given as system properties (-D) are kept.
     * Property "locale" (e.g. en or zh_CN) sets the default locale, and with ui, property
     * "userLookAndFeel" (cross, system, or a look and feel name or class) the look and feel.
     */
    public static void init(Properties conf, boolean ui) {
        for (Enumeration e = conf.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (props.getProperty(key) == null && SystemProps.getSystemProperty(key, null) == null)
                props.setProperty(key, conf.getProperty(key));
        }
        String locale = getProperty("locale", "");
        if (locale.length() > 0) {
            String[] arr = locale.split("[_-]");
            Locale.setDefault(arr.length > 1 ? new Locale(arr[0], arr[1]) : new Locale(arr[0]));
        }
        if (ui && !GraphicsEnvironment.isHeadless())
            setLookAndFeel(getProperty("userLookAndFeel", ""));
    }

    private static void setLookAndFeel(String laf) {
        if (laf.length() == 0)
            return;
        String cls = laf;
        if (laf.equals("cross"))
            cls = UIManager.getCrossPlatformLookAndFeelClassName();
        else if (laf.equals("system"))
            cls = UIManager.getSystemLookAndFeelClassName();
        else {
            UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getName().equalsIgnoreCase(laf))
                    cls = infos[i].getClassName();
            }
        }
        try {
            if (!cls.equals(UIManager.getLookAndFeel().getClass().getName()))
                UIManager.setLookAndFeel(cls);
        } catch (Exception ex) {
            HgLogger.warn("lookAndFeel " + laf + ": " + ex);
        }
    }
}
