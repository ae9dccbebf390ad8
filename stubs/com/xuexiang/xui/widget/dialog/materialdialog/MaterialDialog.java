// Stand-in for XUI's MaterialDialog: an AlertDialog with an icon, a title and two buttons, built by its Builder.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * This stub is an AlertDialog with the platform's alert layout, unlike XUI, whose MaterialDialog
 * is a plain Dialog subclass with its own Material layout, so AlertDialog methods work only
 * against this stub.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.iconRes != 0) setIcon(builder.iconRes);
        setTitle(builder.title);
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> {
                if (builder.onPositive != null) builder.onPositive.onClick(this, DialogAction.POSITIVE);
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (dialog, which) -> {
                if (builder.onNegative != null) builder.onNegative.onClick(this, DialogAction.NEGATIVE);
            });
        }
    }

    public static class Builder {
        private final Context context;
        private int iconRes;
        private CharSequence title;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
