package com.obtemex.utils.net.callback;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.net.bean.BaseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses obj as a JSON array of T into an ArrayList. Subclasses must extend this directly with a
 * concrete T (or an anonymous subclass of a direct one), since T is read by reflection.
 */
public abstract class NestListCallback<T> implements IHttpCallBack<BaseBean> {
    public Context context;
    public boolean isShow;

    public NestListCallback() {
    }

    public NestListCallback(Context c, boolean isShow) {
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
        if (resultBean != null && TextUtils.equals("true", resultBean.success)) {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // A payload that is null or not an array gives an empty list.
            String obj = resultBean.obj == null ? "" : resultBean.obj.trim();
            List<T> list = obj.startsWith("[") ? JsonUtil.toList(obj, (Class<T>) type) : new ArrayList<T>();
            success(list);
        } else {
            failed(resultBean == null ? new BaseBean("服务君没有给消息", "false") : resultBean);
        }
    }

    /**
     * The list is always a java.util.ArrayList.
     */
    public abstract void success(List<T> list);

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
        if (isShow && context != null) {
            diss();
        }
    }
}
