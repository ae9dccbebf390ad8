/*
 * Adapts the HTTP callback to the server's envelope. A BaseBean whose success equals "true" passes
 * its obj text to success. Anything else, including errors reported by HttpUtils, goes to failed,
 * which toasts the message when a context was given. With isShow and a context, show runs in the
 * constructor and diss runs when the result arrives. Both are empty hooks for subclasses.
 */
package com.obtemex.utils.net.callback;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtemex.utils.net.bean.BaseBean;

/**
 * Hands the raw obj text (never null; "" when absent) to success(String), whatever JSON it holds.
 */
public abstract class JsonCallback implements IHttpCallBack<BaseBean> {
    public Context context;
    public boolean isShow;

    public JsonCallback() {
    }

    public JsonCallback(Context c, boolean isShow) {
        this.context = c;
        this.isShow = isShow;
        if (isShow && context != null) {
            show();
        }
    }

    public void show() {
    }

    public void diss() {
    }

    @Override
    public void onSuccess(BaseBean resultBean) throws Exception {
        dismissProgressDialog();
        // TextUtils.equals is null-safe, so a missing success field counts as failure.
        if (resultBean != null && TextUtils.equals("true", resultBean.success)) {
            success(resultBean.obj == null ? "" : resultBean.obj);
        } else {
            // A null result is replaced by a placeholder bean with success "false", so failed
            // always receives a bean.
            failed(resultBean == null ? new BaseBean("服务君没有给消息", "false") : resultBean);
        }
    }

    public abstract void success(String obj);

    @Override
    public void onError(BaseBean resultBean) {
        dismissProgressDialog();
        failed(resultBean);
    }

    public void failed(BaseBean resultBean) {
        if (context != null)
            Toast.makeText(context, resultBean.message, Toast.LENGTH_SHORT).show();
    }

    public void dismissProgressDialog() {
        // The same condition as in the constructor, so diss pairs only with a show that actually
        // ran.
        if (isShow && context != null) {
            diss();
        }
    }
}
