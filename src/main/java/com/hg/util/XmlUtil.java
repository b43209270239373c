package com.hg.util;

import org.dom4j.io.SAXReader;
import org.xml.sax.XMLReader;

/**
 * XML工具
 */
public class XmlUtil {
    /**
     * SAX parser class to use; null takes the JAXP default.
     */
    public static Class clsXmlReader = null;

    public static SAXReader createSAXReader() {
        if (clsXmlReader != null) {
            try {
                return new SAXReader((XMLReader) clsXmlReader.newInstance());
            } catch (Exception ex) {
                HgLogger.error(ex);
            }
        }
        return new SAXReader();
    }
}
