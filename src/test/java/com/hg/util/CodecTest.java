/*
 * Covers three small codecs. UrlQuery decodes UTF-8 percent-escapes and '+' in a URL's query.
 * LongCodec turns a long into eight bytes and back. DataMap offers typed getters with defaults
 * over a map it shares with its caller.
 */
package com.hg.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CodecTest {
    @Test
    public void urlQueryDecodesValuesAndKeepsBareKeys() {
        // %C3%AD decodes to í, %E4%B8%AD to 中, and + to a space; "bare" has no '=' and reads as an
        // empty string.
        UrlQuery q = new UrlQuery("http://host/x.xdoc?t%C3%ADtle=%E4%B8%AD+x&bare&n=2");
        assertEquals("中 x", q.getParam("títle", "-"));
        assertEquals("", q.getParam("bare", "-"));
        assertEquals("2", q.getParam("n", "-"));
        assertEquals("-", q.getParam("none", "-"));
        // a malformed address is logged, and gives the defaults
        assertEquals("-", new UrlQuery("no url").getParam("n", "-"));
    }

    @Test
    public void longCodecGivesEightBytesAndRefusesShortArrays() {
        byte[] b = LongCodec.toBytes(-2L);
        assertEquals(8, b.length);
        assertEquals(-2L, LongCodec.toLong(b));
        // Only the first eight bytes are used, with the highest byte first: bytes 1 to 8 give
        // 0x0102030405060708.
        assertEquals(0x0102030405060708L, LongCodec.toLong(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }));
        // An array shorter than eight bytes, or null, gives -1.
        assertEquals(-1L, LongCodec.toLong(new byte[7]));
        assertEquals(-1L, LongCodec.toLong(null));
    }

    @Test
    public void dataMapConvertsOrGivesTheDefault() {
        Map map = new HashMap();
        DataMap d = new DataMap(map);
        map.put("i", "2.7");
        d.put("b", "Off");
        d.putInt("n", 4);
        // "2.7" read as an int gives 2, while "Off" is not a number and gives the default 9.
        assertEquals(2, d.getInt("i", 0));
        assertEquals(9, d.getInt("b", 9));
        assertFalse(d.getBoolean("b", true));
        assertTrue(d.getBoolean("i", true));
        assertEquals("", d.getString("none"));
        // putInt stores an Integer in the wrapped map, so writes through d show up in map.
        assertEquals(new Integer(4), map.get("n"));
    }
}
