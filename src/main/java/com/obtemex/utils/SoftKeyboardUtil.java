/*
 * Shows the soft keyboard for an EditText, and hides it for the window that holds any given view,
 * in both cases through the system InputMethodManager.
 */
package com.obtemex.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * description：软键盘开关
 */
public class SoftKeyboardUtil {

    public static void open(Context context, EditText editText) {
        // Focus comes first because showSoftInput acts on the view that currently has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void close(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service makes the call do nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
