/*
 * Turns a BaseBean response into a typed result. onSuccess closes any progress indicator and
 * records the message. When the success flag is "true", it parses obj as JSON into the subclass's
 * type argument and passes it to success; otherwise failed receives the bean. onError also closes
 * the indicator before calling failed, whose default shows a toast. show and diss are empty hooks,
 * run only when isShow was set with a non-null context.
 */
package com.obtemex.utils.net.callback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.net.bean.BaseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class NestCallback<T> implements IHttpCallBack<BaseBean> {
    public Context context;
    public boolean isShow;
    private String msg;

    public NestCallback() {
    }

    public NestCallback(Context c) {
        this.context = c;
    }

    /**
     * With isShow and a context, the show hook runs here at construction, before any response
     * arrives.
     */
    public NestCallback(Context c, boolean isShow) {
        this.context = c;
        this.isShow = isShow;
        if (isShow&&context!=null) {
            show();
        }
    }

    public void show() {
    }

    @Override
    public void onSuccess(BaseBean resultBean) throws Exception {
        dismissProgressDialog();
        setMsg(resultBean != null ? resultBean.message : "未获取信息");
        String code = getCode(resultBean);
        // Parsing needs the direct generic superclass to be NestCallback with a concrete type, as
        // in an anonymous subclass; otherwise the ParameterizedType cast throws.
        if (TextUtils.equals("true", code)) {
            // 取子类声明的泛型参数作为解析 obj 的目标类型
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // Only text starting with "{" is parsed; null or other text, such as an array, becomes
            // "{}".
            T obj = JsonUtil.toBean(resultBean.obj != null && resultBean.obj.startsWith("{") ? resultBean.obj : "{}", (Class<T>) type);
            if (obj != null) {
                success(obj);
            } else {
                success(null);
            }
        } else {
            // A null bean gets code "false" from getCode, so the built bean carries that flag.
            failed(resultBean == null ? getBean(code, "服务君没有给消息") : resultBean);
        }
    }

    /**
     * 返回请求的code，后台数据
     */
    public String getCode(BaseBean resultBean) {
        // For example, a success of "true" gives "true", "0" gives "0", and a null bean gives
        // "false".
        return resultBean != null && TextUtils.equals("true", resultBean.success) ? "true" : resultBean != null ? resultBean.success : "false";
    }

    public abstract void success(@NonNull T obj);

    @Override
    public void onError(BaseBean resultBean) {
        dismissProgressDialog();
        failed(resultBean);
    }

    public void failed(BaseBean resultBean) {
        // Without a context, a failure is silently dropped unless a subclass overrides this.
        if (context != null)
            Toast.makeText(context, resultBean.message, Toast.LENGTH_SHORT).show();
    }

    public void dismissProgressDialog() {
        if (isShow&&context!=null) {
            diss();
        }
    }

    public void diss(){}

    public BaseBean getBean(String s, String m) {
        BaseBean bean = new BaseBean();
        bean.success = s;
        bean.message = m;
        setMsg(m);
        return bean;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
