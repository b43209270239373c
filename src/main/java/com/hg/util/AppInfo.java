/*
 * Holds fixed product constants and prints the version, website and email constants to standard
 * output, one per line. The args parameter is ignored and companyName is not printed.
 */
package com.hg.util;

/**
 * 基本信息
 */
public class AppInfo {
    public static final String version="12.8.3";
    public static final String website="http://www.vendor.example";
    public static final String email="support@vendor.example";
    public static final String companyName="示例软件厂商";
    public static void printInfo(String[] args){
        System.out.println(version);
        System.out.println(website);
        System.out.println(email);
    }
}
