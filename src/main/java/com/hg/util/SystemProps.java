/*
 * Reads JVM system properties without letting security restrictions escape to the caller.
 */
package com.hg.util;

/**
 * 获取系统属性 
 */
public class SystemProps{
    /**
     * 获取系统属性。<code>System.getProperty</code>不能被未签名的applet调用。
     */
    public static String getSystemProperty(String name){
        // Uses "" as the fallback when the property is unset or cannot be read.
        return getSystemProperty(name, "");
    }
    /**
     * 获取系统属性。<code>System.getProperty</code>不能被未签名的applet调用。
     */
    public static String getSystemProperty(String name,String defaultValue){
        try{
            return System.getProperty(name,defaultValue);
        }
        catch(Throwable exp){
            return defaultValue;
        }
    }
}
