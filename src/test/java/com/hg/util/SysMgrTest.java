/*
 * Checks the order SysMgr reads values in after init with a conf: a JVM system property overrides
 * the conf value, and a value set through SysMgr.setProperty overrides both.
 */
package com.hg.util;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class SysMgrTest {

    @Test
    public void aSystemPropertyWinsOverTheConfFile() {
        Properties conf = new Properties();
        conf.setProperty("doc.test.server", "http://conf");
        conf.setProperty("doc.test.other", "conf");
        System.setProperty("doc.test.server", "http://given");
        try {
            SysMgr.init(conf, false);
            assertEquals("http://given", SysMgr.getProperty("doc.test.server"));
            assertEquals("conf", SysMgr.getProperty("doc.test.other"));
            // a setting made by the program still wins
            SysMgr.setProperty("doc.test.server", "http://signed-in");
            assertEquals("http://signed-in", SysMgr.getProperty("doc.test.server"));
        } finally {
            // Clears the system property and sets both SysMgr keys to null, so later tests in the
            // same JVM do not see them.
            System.clearProperty("doc.test.server");
            SysMgr.setProperty("doc.test.server", null);
            SysMgr.setProperty("doc.test.other", null);
        }
    }
}
