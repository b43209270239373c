/*
 * Tests two parts of ClsUtil: jar copying and library lookup. copyJars follows the doc.downJar
 * list in SysMgr. It writes update.txt with a name=size line for each jar it copies, and it leaves
 * out license.jar and any jar missing from the source. The second test compiles a one-class folder
 * with the system compiler and registers it as a library, then checks hasLib and checkLib against
 * it and against an unknown name.
 */
package com.hg.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClsUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // Only the size matters in these checks, so the content is left as zeros.
        out.write(new byte[size]);
        out.close();
    }

    private static HashSet lines(File f) throws Exception {
        // Reads the lines into a set, so their order in update.txt does not matter.
        return new HashSet(Files.readAllLines(f.toPath()));
    }

    @Test
    public void copyJarsListsAndCopiesTheJarsButNeverLicense() throws Exception {
        File src = tmp.newFolder("src"), dest = tmp.newFolder("dest");
        write(new File(src, "xdoc.jar"), 3);
        write(new File(src, "poi.jar"), 5);
        write(new File(src, "license.jar"), 4);
        // Saves the old doc.downJar value; the finally block puts it back.
        String old = SysMgr.getProperty("doc.downJar", null);
        SysMgr.setProperty("doc.downJar", "xdoc.jar,license.jar,poi.jar,missing.jar");
        try {
            ClsUtil.copyJars(src.getPath(), dest.getPath());
            File update = new File(dest, "update.txt");
            // missing.jar is named in doc.downJar but absent from src, so it is not listed either.
            assertEquals(new HashSet(Arrays.asList(new String[] { "xdoc.jar=3", "poi.jar=5" })), lines(update));
            assertEquals(3, new File(dest, "xdoc.jar").length());
            assertFalse(new File(dest, "license.jar").exists());
            assertFalse(new File(dest, "missing.jar").exists());
            // a jar whose size changed is copied again and listed with its new size
            write(new File(src, "poi.jar"), 7);
            // update.txt is written again only once it is older than now
            update.setLastModified(System.currentTimeMillis() - 2000);
            ClsUtil.copyJars(src.getPath(), dest.getPath());
            // The jar is copied again with its new size, 7 bytes.
            assertEquals(7, new File(dest, "poi.jar").length());
            assertTrue(lines(update).contains("poi.jar=7"));
        } finally {
            SysMgr.setProperty("doc.downJar", old);
        }
    }

    @Test
    public void librariesAreKnownByTheirClass() throws Exception {
        // a folder holding bcprov's marker class, added as a library
        File dir = tmp.newFolder("bc");
        File java = new File(dir, "ASN1OctetString.java");
        Files.write(java.toPath(), "package org.bouncycastle.asn1; public class ASN1OctetString {}".getBytes());
        // A return of 0 means the compile succeeded; the class file is written under dir in its
        // package folders.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), java.getPath()));
        // Registers the folder under the name bcprov, by its file URI.
        ClsUtil.addLib("bcprov", dir.toURI().toString());
        assertTrue(ClsUtil.hasLib("bcprov"));
        assertFalse(ClsUtil.hasLib("nosuch"));
        try {
            ClsUtil.checkLib("nosuch");
            fail();
        } catch (HgException e) {
            // checkLib's error names the jar it expects, here nosuch.jar.
            assertTrue(e.getMessage(), e.getMessage().indexOf("nosuch.jar") >= 0);
        }
    }
}
