/*
 * Converts screen measures and applies pixel sizes to views. Every value comes from the given
 * Context's resources and display metrics.
 */
package com.obtemex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * description：尺寸与布局工具
 */
public class UIUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The status bar height from the system dimension, or 0 when there is none.
     */
    public static int getStateBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, which gives the 0
        // result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets width and height in px; 0 keeps that dimension as it is.
     */
    public static void setLayoutWH(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view not yet placed in a layout has no params, so the method starts from
            // wrap_content in both directions.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Because 0 means "keep", a size of 0 cannot be set here. MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) pass through unchanged.
        if (width != 0) {
            lp.width = width;
        }
        if (height != 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setLayoutWH(View view, int width, float height) {
        // The cast truncates, so 12.9f becomes 12.
        setLayoutWH(view, width, (int) height);
    }

    public static void setLayoutParams(View view, int width, int height) {
        // Behaves exactly like setLayoutWH, including 0 leaving a dimension unchanged.
        setLayoutWH(view, width, height);
    }
}
