/*
 * Shows a short toast using the application context kept by AppUtil.
 */
package com.obtemex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * description：Toast 工具，可在任意线程调用；非主线程时转到主线程显示。
 */
public class ToastUtil {

    public static void showToast(final String msg) {
        final Context context = AppUtil.getContext();
        // Nothing is shown before AppUtil.init has run, or for null or empty text.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Off the main thread, the toast is posted to the main looper because Toast must be shown
        // from a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
