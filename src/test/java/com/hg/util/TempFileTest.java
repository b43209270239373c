/*
 * Tests TempFile's registry of temporary files by reaching its private static "files" list and the
 * "lastAccess" and "fileName" fields of its entries through reflection. create writes one byte
 * into a file, age moves matching entries' last access 30 minutes into the past, and opens reports
 * whether openTempFile accepts a file's name. The first test checks that only registered files
 * open and that aged ones are deleted and refused after removeExpired. The second runs
 * removeExpired in a loop while another thread registers new files, then checks that none of the
 * new files was lost.
 */
package com.hg.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class TempFileTest {
    /**
     * With a null path the file comes from TempFile.createTempFile and is registered there;
     * otherwise it is a plain File at the given path. Either way the single byte 7 is written,
     * which the first test reads back through openTempFile.
     */
    private static File create(String path) throws Exception {
        File f = path != null ? new File(path) : TempFile.createTempFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(7);
        out.close();
        return f;
    }

    /** sets the last access of registered files back by 30 minutes */
    private static void age(File[] fs) throws Exception {
        // Entries are matched by calling their equals with the file's name, so the test relies on
        // an entry comparing equal to a String. 1800000 ms is 30 minutes, the idle time the test
        // names say removeExpired acts on.
        Field files = TempFile.class.getDeclaredField("files"), last = TempFile.class.getDeclaredField("lastAccess");
        files.setAccessible(true);
        last.setAccessible(true);
        // The field is static, so get takes null for the instance.
        List list = (List) files.get(null);
        // Compares every entry against every given file: with 5000 of each, that is 25 million
        // equals calls.
        for (int i = 0; i < list.size(); i++)
            for (int j = 0; j < fs.length; j++)
                if (list.get(i).equals(fs[j].getName()))
                    last.setLong(list.get(i), System.currentTimeMillis() - 1800000L);
    }

    private static boolean opens(File f) throws Exception {
        try {
            TempFile.openTempFile(f.getName()).close();
            return true;
        } catch (HgException e) {
            // A refusal must be an HgException whose message contains the file name; any other
            // exception escapes and fails the test.
            assertTrue(e.getMessage(), e.getMessage().indexOf(f.getName()) >= 0);
            return false;
        }
    }

    @Test
    public void onlyRegisteredFilesOpenUntilIdleForThirtyMinutes() throws Exception {
        // other lies at a temp path from getTempPath but never passes through createTempFile, so
        // openTempFile must refuse it.
        File a = create(null), b = create(null), c = create(null), other = create(TempFile.getTempPath("png"));
        assertEquals(7, TempFile.openTempFile(b.getName()).read());
        assertFalse(opens(other));
        other.delete();
        // two neighbours expire together; the fresh one stays
        age(new File[] { a, b });
        // a and b now count as idle for 30 minutes and must be deleted and unregistered; c was
        // created moments ago and must survive.
        TempFile.removeExpired();
        assertFalse(a.exists() || b.exists() || opens(a) || opens(b));
        assertTrue(c.exists() && opens(c));
        c.delete();
    }

    @Test
    public void filesCreatedWhileExpiredOnesGoAreAllKept() throws Exception {
        Field files = TempFile.class.getDeclaredField("files"), name = TempFile.class.getDeclaredField("fileName");
        files.setAccessible(true);
        name.setAccessible(true);
        List list = (List) files.get(null);
        // 5000 aged entries give removeExpired a long run of removals to make while the other
        // thread adds files.
        File[] old = new File[5000];
        for (int i = 0; i < old.length; i++)
            old[i] = TempFile.createTempFile();
        age(old);
        final File[] made = new File[5000];
        // run cannot throw checked exceptions, and an uncaught one would only end the thread, so
        // the Throwable is carried back here and asserted null.
        final Throwable[] error = new Throwable[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < made.length; i++)
                        made[i] = TempFile.createTempFile();
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        t.start();
        // Calls removeExpired as long as the creating thread runs, so removals and insertions on
        // the shared list overlap.
        while (t.isAlive())
            TempFile.removeExpired();
        t.join();
        assertNull(error[0]);
        // Gathers the fileName of every entry still registered; each of the 5000 files made during
        // the race must be among them.
        HashSet names = new HashSet();
        for (int i = 0; i < list.size(); i++)
            names.add(name.get(list.get(i)));
        for (int i = 0; i < made.length; i++)
            assertTrue(names.contains(made[i].getName()));
    }
}
