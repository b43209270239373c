package com.hg.doc;

import com.hg.util.ConfigFile;
import com.hg.util.HgLogger;
import com.hg.util.SysMgr;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 自定义数据格式(doc.xFormat): UTF-8属性文件, 每行 名称=格式
 */
public class FormatSettings {
    private static Properties formats = new Properties();

    /**
     * Loads the formats from path (file, URL or class:// path); null or empty keeps the current
     * ones. A file that cannot be read is logged.
     */
    public static void load(String path) {
        if (path == null || path.trim().length() == 0)
            return;
        try {
            InputStream in = new ConfigFile(SysMgr.getRealPath(path.trim())).openStream();
            Properties p = new Properties();
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            formats = p;
        } catch (Exception ex) {
            HgLogger.warn("doc.xFormat " + path + ": " + ex);
        }
    }
}
