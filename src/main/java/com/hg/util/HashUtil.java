/*
 * Hashes bytes with MD5 and returns the digest as hex text.
 */
package com.hg.util;

import java.security.MessageDigest;

/**
 * 摘要
 */
public class HashUtil {
    /**
     * @return MD5 of data as 32 lower-case hex digits
     */
    public static String hash(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < d.length; i++) {
                // OR-ing with 0x100 always gives three hex digits, and dropping the first keeps
                // two with any leading zero: byte 0x0a gives "10a", then "0a".
                buf.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
            }
            return buf.toString();
        } catch (Exception ex) {
            // A failure is rethrown unchecked, so callers need no try.
            throw new HgRuntimeException(ex.toString());
        }
    }
}
