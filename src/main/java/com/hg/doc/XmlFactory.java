package com.hg.doc;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM解析器工厂
 */
public class XmlFactory {
    /**
     * DocumentBuilderFactory implementation to use; null takes the JAXP default.
     */
    public static Class documentBuilderFactoryClass = null;

    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        if (documentBuilderFactoryClass != null) {
            try {
                return (DocumentBuilderFactory) documentBuilderFactoryClass.newInstance();
            } catch (Exception ex) {
            }
        }
        return DocumentBuilderFactory.newInstance();
    }
}
