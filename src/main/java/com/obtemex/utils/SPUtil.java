/*
 * Reads and writes SharedPreferences, choosing the file by a numeric store id. Store n maps to the
 * file "sp_n", so store 3 uses "sp_3". The overloads without a store use 0.
 */
package com.obtemex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description：SharedPreferences 工具。store 编号选择文件；不带编号的方法用 0 号。
 */
public class SPUtil {

    private static SharedPreferences sp(long store) {
        // AppUtil.init must have run first; otherwise getContext returns null and this call
        // throws.
        return AppUtil.getContext().getSharedPreferences("sp_" + store, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return getString(0L, key, def);
    }

    public static String getString(long store, String key, String def) {
        return sp(store).getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        sp(0L).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(long store, String key, boolean def) {
        return sp(store).getBoolean(key, def);
    }

    public static void putBoolean(long store, String key, boolean value) {
        sp(store).edit().putBoolean(key, value).apply();
    }
}
