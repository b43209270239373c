/*
 * Converts loosely typed values to string, boolean, int or double. It tries the value's own type
 * first, then its trimmed text, and returns the caller's default when neither fits.
 */
package com.hg.util;

/**
 * 值类型转换, 无法转换时返回默认值
 */
public class ValueConverter {
    public static String toStringOr(Object value, String defaultValue) {
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * "true", "yes", "on", "1" give true and "false", "no", "off", "0" false, ignoring case.
     */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        if (value != null) {
            // Trimming and lower-casing let " YES " match "yes". Unknown text such as "maybe"
            // falls to the default.
            String s = value.toString().trim().toLowerCase();
            if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1"))
                return true;
            if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0"))
                return false;
        }
        return defaultValue;
    }

    /**
     * A decimal text such as "2.7" is cut to 2.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value != null) {
            String s = value.toString().trim();
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                // Text that is not an integer is retried as a double and cast, which truncates
                // toward zero: "-2.7" gives -2 and "1e3" gives 1000. NaN marks failure, so the
                // text "NaN" also gives the default.
                double d = toDouble(s, Double.NaN);
                if (!Double.isNaN(d))
                    return (int) d;
            }
        }
        return defaultValue;
    }

    public static double toDouble(Object value, double defaultValue) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ex) {
            }
        }
        return defaultValue;
    }
}
