/*
 * Receives log output at four levels; only error also takes a throwable.
 */
package com.hg.util;

/**
 * 日志输出接口
 */
public interface Logger {
    public void debug(String text);

    public void error(String text, Throwable t);

    public void info(String text);

    public void warn(String text);
}
