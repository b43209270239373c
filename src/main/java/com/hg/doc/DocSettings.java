package com.hg.doc;

/**
 * 文档设置开关
 */
public class DocSettings {
    /**
     * Whether user settings (AppConfig) are read from and saved to the user's folder; an applet
     * turns it off and keeps them in memory.
     */
    public static boolean enabled = true;
}
