package com.hg.xdoc;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class XDocTest {

    @Test
    public void opensAFileAndGivesXmlAndJson() throws Exception {
        XDoc doc = new XDoc(new File("src/test/resources/sample.xdoc").getAbsolutePath());
        String xml = doc.toXml();
        assertTrue(xml, xml.indexOf("<title>样例</title>") >= 0);
        assertTrue(xml, xml.indexOf("name=\"greeting\"") >= 0);
        assertTrue(xml, xml.indexOf("<a>4</a>") >= 0);
        String json = doc.toJson();
        assertTrue(json, json.indexOf("\"author\"") >= 0 && json.indexOf("\"hg\"") >= 0);
        assertTrue(json, json.indexOf("\"greeting\"") >= 0);
    }
}
