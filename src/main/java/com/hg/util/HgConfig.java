package com.hg.util;

import java.io.File;
import java.io.InputStream;

/**
 * XDoc配置管理
 * 
 */
public class HgConfig {
    /**
     * @return xdoc.conf路径
     */
    public static String getHgConf() {
        String path = "xdoc.conf";
        // Prefers WEB-INF/conf/xdoc.conf under the resolved ${HOME}. If it is missing or the check
        // fails, the copy bundled with HgConfig is used.
        String conf = SysMgr.getRealPath("${HOME}WEB-INF/conf/" + path);

        try {
            if (!new File(conf).exists()) {
                conf = getInnerConf(path);
            }

        } catch (Throwable th) {
            conf = getInnerConf(path);
        }
        return conf;
    }

    /**
     * @param path path or file name
     * @return url of inner Config file
     */
    public static String getInnerConf(String path) {
        return "class://com.hg.util.HgConfig/" + path;
    }

    /**
     * 取配置文件路径
     * 
     * @param key
     *            属性名
     *@param def=default value
     * @return file name
     */
    public static String getConf(String key, String def) {
        // A set property replaces def before the path is resolved.
        String fname = SysMgr.getProperty(key, def);
        fname = SysMgr.getRealPath(fname);
        return fname;
    }

    /**
     * 取配置文件InputStream
     * 
     * @param key
     *            属性名
     *@param def=default value
     * @return InputStream
     */
    public static InputStream getConfIn(String key, String def) throws Exception {
        return new ConfigFile(getConf(key, def)).openStream();
    }
}
