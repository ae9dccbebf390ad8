/*
 * Shows a three-button alert for the case where a third-party account is not yet bound. The
 * positive and negative labels come from the caller, the neutral button label is fixed, and each
 * button forwards to one method of OnBottomClickListener.
 */
package com.velvalix.myapp.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 第三方账号未绑定时的选择框：确定、否定与“跳过”三个按钮
 */
public class ShowDialog {

    public interface OnBottomClickListener {
        void positive();

        void negative();

        void skipLogin();
    }

    public void show2(Context context, String title, String positive, String negative, OnBottomClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positive, (dialog, which) -> listener.positive())
                .setNegativeButton(negative, (dialog, which) -> listener.negative())
                .setNeutralButton("跳过", (dialog, which) -> listener.skipLogin())
                .show();
    }
}
