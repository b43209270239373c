package com.hg.doc;

import com.hg.util.ConfigFile;
import com.hg.util.HgLogger;
import com.hg.util.SysMgr;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;

/**
 * 文档环境初始化: 注册属性fonts中列出的字体文件(逗号分隔, TrueType)
 */
public class DocInit {
    private static boolean done = false;

    /**
     * Runs once. A font given without a scheme is taken from serverUrl when that is set, else
     * from the application folder. A font that fails is logged and skipped.
     */
    public static synchronized void init() {
        if (done)
            return;
        done = true;
        String fonts = SysMgr.getProperty("fonts", "");
        String server = SysMgr.getProperty("serverUrl", "");
        String[] names = fonts.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() == 0)
                continue;
            if (name.indexOf("://") < 0 && !name.startsWith("file:"))
                name = server.length() > 0 ? (server.endsWith("/") ? server : server + "/") + name
                        : SysMgr.getRealPath(name);
            try {
                InputStream in = new ConfigFile(name).openStream();
                Font font = Font.createFont(Font.TRUETYPE_FONT, in);
                in.close();
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                HgLogger.info("font " + font.getFontName() + ": " + name);
            } catch (Exception ex) {
                HgLogger.warn("font " + name + ": " + ex);
            }
        }
    }
}
