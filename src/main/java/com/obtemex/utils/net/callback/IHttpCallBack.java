/*
 * Delivers a request's result to onSuccess, which may throw, or a failure BaseBean to onError.
 */
package com.obtemex.utils.net.callback;

import com.obtemex.utils.net.bean.BaseBean;

/**
 * description：网络请求的回调
 */

public interface IHttpCallBack<T> {
    void onSuccess(T obj) throws Exception;

    void onError(BaseBean bean);
}
