package com.velvalix.myapp.network;

import com.obtemex.utils.net.HttpUtils;
import com.obtemex.utils.net.callback.IHttpCallBack;

import java.util.Map;

/**
 * Form POST with the common headers. Every parsed body goes to onSuccess, whatever its success
 * field; the caller reads success and code itself. Failures reach onError with a non-null bean.
 */
public class HttpNewUtils {

    public <T> void post(String url, Map<String, String> params, Map<String, String> headers, Class<T> clazz, IHttpCallBack<T> callBack) {
        HttpUtils.init().post(url, params, headers, clazz, callBack);
    }
}
