/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, in the default locale and time zone.
 */
package com.obtemex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description：时间格式化
 */
public class TimeUtils {

    public static String formatTime(long millis, String pattern) {
        // A fresh formatter per call means concurrent callers share no formatter state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
