/*
 * Gives the library's JsonCallback the same BaseActivity progress-dialog hooks, opening the dialog
 * in show and closing it in diss; other contexts get no dialog.
 */
package com.velvalix.myapp.network;

import android.content.Context;

import com.obtemex.utils.net.bean.BaseBean;
import com.obtemex.utils.net.callback.JsonCallback;
import com.velvalix.myapp.base.BaseActivity;

public abstract class StrCallback extends JsonCallback {

    public StrCallback() {
    }

    public StrCallback(Context context, boolean isShow) {
        super(context, isShow);
    }


    @Override
    public void show() {
        if (context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
        }
    }

    /**
     * Adds nothing beyond the parent's handling of the parsed bean.
     */
    @Override
    public void onSuccess(BaseBean bean) throws Exception {
        super.onSuccess(bean);

    }

    @Override
    public void diss() {
        if (context!=null && context instanceof BaseActivity){
            ((BaseActivity)this.context).dismissProgressDialog();
        }
    }
}
