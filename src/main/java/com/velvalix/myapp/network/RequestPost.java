/*
 * Builds and sends one form POST in a fluent chain: init gives a fresh builder, url and param or
 * allParam fill it, and a terminal call sends it. Every terminal call that sends params reads them
 * through getParam, which first adds the user's token. The three callBack overloads and
 * callBackStr send only when isNeedNet lets the URL through, while end and uploadCallBack skip
 * that check. Fields are not cleared after sending.
 */
package com.velvalix.myapp.network;

import android.text.TextUtils;
import android.util.Log;

import com.obtemex.utils.AppUtil;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.HttpUtils;
import com.obtemex.utils.net.OkGoManager;
import com.obtemex.utils.net.bean.BaseBean;
import com.obtemex.utils.net.callback.IHttpCallBack;
import com.obtemex.utils.net.callback.IUploadCallBack;
import com.obtemex.utils.net.callback.NestCallback;
import com.obtemex.utils.net.callback.NestListCallback;
import com.velvalix.myapp.base.BaseCodeBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.listener.UploadCallBack;
import com.velvalix.myapp.manager.SwitchManager;
import com.velvalix.myapp.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RequestPost {

    private final String tag = "request-";
    /**
     * Created on the first param call; allParam replaces it with the caller's own map, dropping
     * earlier entries, and later param calls and the token are then written into that caller map.
     */
    Map<String, String> map;
    String url;
    File file;

    public RequestPost() {

    }

    public static RequestPost init() {
        return new RequestPost();
    }

    public RequestPost url(String url) {
        this.url = url;
        return this;
    }

    public RequestPost param(String key, String value) {
        if (this.map == null) {
            this.map = new HashMap<>();
        }
        this.map.put(key, value);
        return this;
    }

    public RequestPost param(File file) {
        this.file = file;
        return this;
    }

    public RequestPost allParam(Map<String, String> map) {
        this.map = map;
        return this;
    }

    /**
     * When isNeedNet refuses, the callback is never handed to HttpUtils, so none of its hooks run.
     */
    public void callBack(final NestCallback callback) {
        if (isNeedNet(url)) {
            HttpUtils.init().postbyHandler(url, getParam(),callback);
        }
    }

    public void callBack(final NestListCallback callback) {
        if (isNeedNet(url)) {
            HttpUtils.init().postbyHandler(url, getParam(),callback);
        }
    }

    /**
     * Unlike the other two overloads, this one passes BaseBean as the type to parse into.
     */
    public void callBack(final StrCallback callback) {
        if (isNeedNet(url)) {
            HttpUtils.init().postbyHandler(url, getParam(),BaseBean.class,callback);
        }
    }

    /**
     * Sends through HttpNewUtils with OkGoManager's header map, parsing the reply into
     * BaseCodeBean.
     */
    public void callBackStr(IHttpCallBack<BaseCodeBean> back) {
        if (isNeedNet(url)) {
            new HttpNewUtils().post(url, getParam(), OkGoManager.getInstance().getHeaderMap(),BaseCodeBean.class,back);
        }
    }

    /**
     * url must be non-null. The two account paths always pass; otherwise WiFi passes, and off WiFi
     * the request is blocked with a toast only when SwitchManager.getWifi() is true.
     */
    public boolean isNeedNet(String url) {
        // login and user info requests always go through
        if (url.endsWith("/api/doLogin.json") || url.endsWith("/api/UserInfo/getUserStdLogAndBounsNew.json")) {
            // Example: a URL ending in "/api/doLogin.json" returns true here even off WiFi with
            // the switch on.
            return true;
        } else {
            if (Utils.isWifi(AppUtil.getContext())) {
                return true;
            } else {
                // Off WiFi the switch decides: true blocks the request with the toast, false lets
                // it go.
                if (SwitchManager.getWifi()) {
                    ToastUtil.showToast("联网失败，请到设置里打开网络权限");
                    return false;
                } else {
                    return true;
                }
            }
        }

    }

    /**
     * Sends with no callback and without the isNeedNet check.
     */
    public void end() {
        HttpUtils.init().postbyHandler(url, getParam(),BaseBean.class,null);
    }

    Map<String,String> getParam(){
        // Ensures a map exists so a request with no params still carries the token.
        this.map = this.map == null ? new HashMap<String, String>(): this.map;
        String apiKey = User.init().getApiKey();
        // An empty key adds no token field; a non-empty one goes both into the form and to
        // OkGoManager.
        if(!TextUtils.isEmpty(apiKey)){
            map.put("token", apiKey);
            OkGoManager.getInstance().setRequest("token", apiKey);

        }
        // Logs only whether a token exists, masking its value.
        Log.e(tag, "token===" + (TextUtils.isEmpty(apiKey) ? "" : "***"));
        Log.e(tag, Utils.getRequest(url, map));
        return map;
    }
    /**
     * Each progress, success and error event is forwarded to back only when back is non-null; a
     * null back still starts the upload.
     */
    public void uploadCallBack(UploadCallBack back) {
        HttpUtils.init().upbyHandler(url, file,null,BaseBean.class,new IUploadCallBack<BaseBean>(){
            @Override
            public void onProgress(int progress) {
                if (back != null) {
                    back.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(BaseBean t) throws Exception {
                if (back != null) {
                    back.onSuccess(t);
                }
            }

            @Override
            public void onError(BaseBean bean) {
                if (back != null) {
                    back.onError(bean);
                }
            }
        });
    }
}
