/*
 * Holds the component version string as a compile-time constant, the same value as
 * AppInfo.version.
 */
package com.hg.xdoc;

/**
 * 版本
 */
public class Version{
    public static final String VERSION="12.8.3";
}
