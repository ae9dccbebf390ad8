package com.obtemex.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * description：应用级工具：全局 Context 与 MD5
 */
public class AppUtil {
    private static Context context;

    /**
     * Called once by the Application; keeps the application context.
     */
    public static void init(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
