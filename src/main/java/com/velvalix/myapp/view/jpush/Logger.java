package com.velvalix.myapp.view.jpush;

import android.util.Log;

/**
 * Error-level log lines. Callers pass nullable texts, which Log itself refuses.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
