package com.hg.util;

/**
 * 输出到控制台
 * 
 */
public class ConsoleLogger implements Logger {
    /**
     * 输出调试日志
     * 
     * @param text
     *            输出内容
     */
    public void debug(String text) {
        // debug, info and warn go to standard output and error to standard error, each as tag,
        // text, tab, time.
        System.out.println("[DEBUG]" + text + "\t" + TimeUtil.now());
    }

    /**
     * 输出出错日志
     * 
     * @param text
     *            输出内容,可以为Null
     * @param t
     *            异常,可以为Null
     */
    public void error(String text, Throwable t) {
        // When text is null, the message comes from t, so t must not be null then.
        if (text == null)
            text = t.getMessage();
        System.err.println("[ERROR]" + text + "\t" + TimeUtil.now());
        if (t != null)
            t.printStackTrace(System.err);
    }

    /**
     * 输出信息日志
     * 
     * @param text
     *            输出内容
     */
    public void info(String text) {
        System.out.println("[INFO ]" + text + "\t" + TimeUtil.now());
    }

    /**
     * 输出警告日志
     * 
     * @param text
     *            输出内容
     */
    public void warn(String text) {
        System.out.println("[WARN ]" + text + "\t" + TimeUtil.now());
    }
}
