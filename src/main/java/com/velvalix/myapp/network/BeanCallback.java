/*
 * Adapts the library's NestCallback so its show and diss hooks open and close the progress dialog
 * of a BaseActivity host; with any other context, or with none, both hooks do nothing.
 */
package com.velvalix.myapp.network;

import android.content.Context;

import com.obtemex.utils.net.callback.NestCallback;
import com.velvalix.myapp.base.BaseActivity;

public abstract class BeanCallback<T> extends NestCallback<T>  {

    public BeanCallback(){}

    public BeanCallback(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    public void show() {
        if (context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
        }
    }

    @Override
    public void diss() {
        if (context!=null && context instanceof BaseActivity){
            ((BaseActivity)this.context).dismissProgressDialog();
        }
    }
}
