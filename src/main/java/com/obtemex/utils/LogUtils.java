/*
 * Writes error-level messages to logcat under one fixed tag.
 */
package com.obtemex.utils;

import android.util.Log;

/**
 * description：日志
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        // Concatenating with "" turns a null msg into the text "null".
        Log.e(TAG, "" + msg);
    }
}
