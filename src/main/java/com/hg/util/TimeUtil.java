/*
 * Formats the current local time as text, making a new formatter on each call.
 */
package com.hg.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {
    /**
     * @return 当前时间, yyyy-MM-dd HH:mm:ss
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
