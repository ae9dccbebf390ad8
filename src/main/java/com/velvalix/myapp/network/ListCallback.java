/*
 * Gives the library's list callback the same BaseActivity progress-dialog hooks, opening the
 * dialog through the inherited context but closing it through its own mContext copy.
 */
package com.velvalix.myapp.network;

import android.content.Context;

import com.obtemex.utils.net.callback.NestListCallback;
import com.velvalix.myapp.base.BaseActivity;

public abstract class ListCallback<T> extends NestListCallback<T> {
    /**
     * Set only by the two-argument constructor; after the no-argument one it stays null, so diss
     * does nothing.
     */
    Context mContext;

    public ListCallback() {
    }

    public ListCallback(Context context, boolean isShow) {
        super(context, isShow);
        mContext = context;

    }

    @Override
    public void show() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog();
        }
    }

    @Override
    public void diss() {
        if (mContext != null && mContext instanceof BaseActivity) {
            ((BaseActivity) this.mContext).dismissProgressDialog();
        }
    }
}
