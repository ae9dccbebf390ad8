package com.velvalix.myapp.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialog with chainable setters and a text that can change while it shows.
 */
public class MDProgressDialog extends ProgressDialog {

    public MDProgressDialog(Context context) {
        super(context);
    }

    public MDProgressDialog setCancelable2(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public MDProgressDialog setCanceledOnTouchOutside2(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void showTitle(String text) {
        setMessage(text);
    }
}
