package com.hg.doc;

/**
 * DOM解析器工厂
 */
public class XmlFactory {
    /**
     * DocumentBuilderFactory implementation to use; null takes the JAXP default.
     */
    public static Class documentBuilderFactoryClass = null;
}
