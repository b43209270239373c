package com.hg.util;

/**
 * 数字工具
 */
public class NumberUtil {
    /**
     * Reads a number, allowing spaces and thousands separators ("1,234.5"); anything else,
     * null or empty gives 0.
     */
    public static double parse(String text) {
        if (text == null)
            return 0;
        return ValueConverter.toDouble(StringCodec.replace(text.trim(), ",", ""), 0);
    }
}
