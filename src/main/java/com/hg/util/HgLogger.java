/*
 * Static logging front end that binds one Logger on first use. It uses log4j through reflection
 * when TRY_LOG4J is set and the class is found; otherwise it uses ConsoleLogger. info and warn
 * pass only when LogConfig.isLogEnabled(); error always logs. Log4jLogger forwards each level to
 * the method of the same name on a log4j logger named "xdoc".
 */
package com.hg.util;

/**
 * 日志入口, 经由Logger输出(默认ConsoleLogger)
 */
public class HgLogger {
    /**
     * When true and log4j is on the class path, the first log call binds to log4j.
     */
    public static boolean TRY_LOG4J = true;

    private static Logger logger;

    public static synchronized Logger getLogger() {
        // Synchronized so concurrent first calls bind only one logger; after that the choice is
        // fixed, and changing TRY_LOG4J has no effect.
        if (logger == null) {
            if (TRY_LOG4J && ClsUtil.hasCls("org.apache.log4j.Logger")) {
                try {
                    // Any failure building the log4j binding, linkage errors included, is
                    // swallowed, and the console logger is used instead.
                    logger = new Log4jLogger();
                } catch (Throwable ex) {
                }
            }
            if (logger == null) {
                logger = new ConsoleLogger();
            }
        }
        return logger;
    }

    public static void info(String text) {
        if (LogConfig.isLogEnabled())
            getLogger().info(text);
    }

    public static void warn(String text) {
        if (LogConfig.isLogEnabled())
            getLogger().warn(text);
    }

    /**
     * Errors skip the LogConfig check, so they are logged even when logging is off.
     */
    public static void error(String text, Throwable t) {
        getLogger().error(text, t);
    }

    public static void error(Throwable t) {
        // A null message falls back to toString(), which names the exception class.
        error(t.getMessage() != null ? t.getMessage() : t.toString(), t);
    }

    /**
     * log4j through reflection, so log4j is not needed to compile
     */
    private static class Log4jLogger implements Logger {
        private Object log;

        Log4jLogger() throws HgException {
            log = ClsUtil.callStatic("org.apache.log4j.Logger", "getLogger",
                    new Class[] { String.class }, new Object[] { "xdoc" });
        }

        private void call(String level, String text, Throwable t) {
            try {
                // The Class[] selects the log4j overload: (Object) without a throwable, (Object,
                // Throwable) with one.
                if (t == null)
                    ClsUtil.invoke(log, level, new Object[] { text }, new Class[] { Object.class });
                else
                    ClsUtil.invoke(log, level, new Object[] { text, t },
                            new Class[] { Object.class, Throwable.class });
            } catch (Throwable ex) {
                // If the reflective call fails, this one message goes to a new ConsoleLogger's
                // error, whatever level was asked.
                new ConsoleLogger().error(text, t);
            }
        }

        public void debug(String text) {
            call("debug", text, null);
        }

        public void error(String text, Throwable t) {
            call("error", text, t);
        }

        public void info(String text) {
            call("info", text, null);
        }

        public void warn(String text) {
            call("warn", text, null);
        }
    }
}
