package com.velvalix.myapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;

/**
 * 打开 String 参数 "URL" 的网页，标题取网页标题
 */
public class WebviewActivity extends BaseActivity {
    private String url;
    private WebView webView;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            url = parms.getString("URL");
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

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        setBlueTheme();
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    ((TextView) findViewById(R.id.title_tv)).setText(title);
                }
            }
        });
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
