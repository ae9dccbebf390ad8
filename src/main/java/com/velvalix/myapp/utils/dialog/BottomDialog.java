/*
 * Wraps the support bottom sheet dialog so that one constructor flag decides both back-key
 * cancelling and dismissal by tapping outside.
 */
package com.velvalix.myapp.utils.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * 底部弹出框；theme 为 0 时用默认主题，cancelable 决定返回键与点外部能否关闭
 */
public class BottomDialog extends BottomSheetDialog {

    public BottomDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
