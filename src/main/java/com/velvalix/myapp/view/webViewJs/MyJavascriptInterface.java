/*
 * Exposes Java methods that a page's JavaScript can call, each marked with @JavascriptInterface,
 * for logging clicks, handing back the user's API key, showing toasts and dialogs, opening
 * LoginActivity or NewWebViewActivity, and closing the current screen. Every bridge method works
 * through the Context passed to the constructor. showDialogFunction and activityFinshFunction cast
 * that Context to Activity, so the bridge must be built with an Activity for those two to run.
 */
package com.velvalix.myapp.view.webViewJs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obtemex.utils.ToastUtil;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.EventMsg;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.ui.NewWebViewActivity;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

public class MyJavascriptInterface {
    /**
     * Used to start activities and, when cast to Activity, to reach the UI thread and finish the
     * screen.
     */
    private Context context;

    public MyJavascriptInterface(Context context) {
        this.context = context;
    }
    @JavascriptInterface//标注Android提供给JS调用的接口
    public void imageClick(String src) {
        Log.e("imageClick", "----点击了图片");
        Log.e("src", src);
    }

    @JavascriptInterface//标注Android提供给JS调用的接口
    public void textClick(String type, String item_pk) {
        // Returns early when either argument is null or empty, so nothing is logged for incomplete
        // clicks.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(item_pk)){ return;}
        Log.e("textClick", "----点击了文字");
        Log.e("type", type);
        Log.e("item_pk", item_pk);
    }

    @JavascriptInterface
    public String startFunction(){
        Log.e("startFunction", "----无参");
        return User.init().getApiKey();
    }

    @JavascriptInterface
    public void startFunction(String str){
        Log.e("startFunction", "----有参"+str);
    }

    @JavascriptInterface
    public void skipLoginFunction(){
        Log.e("skipLoginFunction", "跳到LoginActivity");
        // Called on the bridge thread; ToastUtil shows it on the main thread.
        ToastUtil.showToast("跳转到登录页");
        // Builds an explicit intent from the stored Context to open LoginActivity.
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void skipWebviewFunction(String data,final String jsonData){
        Log.e("skipWebviewFunction", "跳到NewWebViewActivity");
        // Passes the page-supplied URL and JSON string straight through to
        // NewWebViewActivity.loadUrl.
        NewWebViewActivity.loadUrl(context,data, jsonData);
    }

    @JavascriptInterface
    public void skipWebviewOnResultFunction(String data, final String jsonData, final int requestCode){
        Log.e("skipWebviewFunction", "跳到NewWebViewActivity");
        // Like skipWebviewFunction, but also hands requestCode to loadUrl so the opened page can
        // be tied to a result.
        NewWebViewActivity.loadUrl(context,data, jsonData, requestCode);
    }

    @JavascriptInterface
    public void showDialogFunction(String title,String posStr, String negStr, final String method,final String arg){
        Log.e("showDialogFunction", "进入showDialogFunction方法");
        // The page calls on its bridge thread; the dialog is built and shown on the main thread.
        ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                .iconRes(R.drawable.icon)
                .title(title)
                .positiveText(posStr)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // For method "refresh", this builds
                        // "javascript:javacalljswithargs('refresh()')", which then opens in a
                        // NewWebViewActivity with "标题" as the third argument.
                        String newUrl  = "javascript:javacalljswithargs('"+ method.toString()+"()" + "')";
                        NewWebViewActivity.loadUrl(context, newUrl, "标题");
                    }
                })
                .negativeText(negStr)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String params = arg.toString();
                    }
                })
                .show());
    }


    @JavascriptInterface
    public void showToastFunction(String str){
        // 页面在 JS 线程调用，ToastUtil 转到主线程显示
        ToastUtil.showToast(str);
    }

    // 关闭页面（Webview），如果有参数，参数为回掉路劲，关闭页面后跳转的回掉路径
    @JavascriptInterface
    public void activityFinshFunction(String str){
        Log.e("finshFunction-->>>>>>>>","finsh当前页面");
        Log.e("newUrl-->>>>>>>>****",str);
        // Posts an EventMsg with type 1001, the callback path as its message and an empty state.
        // The post happens before finish() is called on the Activity.
        EventBus.getDefault().post(getMsg(1001, str, ""));
        ((Activity)context).finish();
    }

    /**
     * Static helper that wraps the EventMsg constructor, so callers can build an event without an
     * instance of the bridge.
     */
    public static EventMsg getMsg(int  type, String msg, String state) {
        return new EventMsg(type,msg, state);
    }

}
