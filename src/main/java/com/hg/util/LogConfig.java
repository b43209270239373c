package com.hg.util;

/**
 * 日志开关
 */
public class LogConfig {
    private static boolean logEnabled = true;

    /**
     * false silences debug, info and warn; errors are still written.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
