/*
 * Shows a web page in a WebView with JavaScript and DOM storage on and MyJavascriptInterface
 * exposed as window.android. The url and title come from the launch extras through initParms, and
 * a blank title lets the page's own title fill the header. After loading, the activity registers
 * on EventBus and loads the path carried by an EventMsg with code 1001 in the same view. Back
 * steps through the WebView history before closing the page. onDestroy unregisters and destroys
 * the view.
 */
package com.velvalix.myapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.EventMsg;
import com.velvalix.myapp.view.webViewJs.MyJavascriptInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网页页面：打开 url，页面里的 JS 可通过 window.android 调用 MyJavascriptInterface
 */
public class NewWebViewActivity extends BaseActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private String url;
    private String title;
    private WebView webView;

    public static void loadUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, NewWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // A context that is not an Activity has no task to join, so starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 以 requestCode 打开，关闭时把结果交回调用的 Activity
     */
    public static void loadUrl(Context context, String url, String title, int requestCode) {
        Intent intent = new Intent(context, NewWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // Only an Activity can receive onActivityResult; from any other context the requestCode is
        // dropped and the page opens as a plain new task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // KEY_URL wins when present, with "URL" as the fallback value. When neither is set, url is
        // null and initData loads nothing.
        if (parms != null) {
            // WebviewActivity's callers hand the address under "URL".
            url = parms.getString(KEY_URL, parms.getString("URL"));
            title = parms.getString(KEY_TITLE);
        }
    }

    @Override
    protected void getParams(Intent intent) {
        setSteepStatusBar(false);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public String pageTitle() {
        // Returns "" rather than null when no title was passed; onReceivedTitle then fills the
        // header.
        return title == null ? "" : title;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initView() {
        setBlueTheme();
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MyJavascriptInterface(this), "android");
        // 链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // 没有传入标题时用网页自己的标题
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    ((TextView) findViewById(R.id.title_tv)).setText(pageTitle);
                }
            }
        });
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 上层网页关闭时（activityFinshFunction 发出 1001）带回的路径，在本页打开
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMsg event) {
        // Events with any other code, an empty path, or arriving while the activity is finishing
        // are ignored.
        if (event.errorCode == 1001 && !TextUtils.isEmpty(event.msg) && !isFinishing()) {
            webView.loadUrl(event.msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destroy stops a late 1001 event from calling loadUrl on a destroyed
        // WebView.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
