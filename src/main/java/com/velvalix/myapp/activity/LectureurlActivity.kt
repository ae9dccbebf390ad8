/*
 * Shows a web page in a WebView, taking the address from the "articleLectureurl" entry of the
 * parameter bundle.
 */
package com.velvalix.myapp.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velvalix.myapp.R
import com.velvalix.myapp.base.BaseActivity

/**
 * 课程讲义：打开参数 "articleLectureurl"（完整地址）的网页
 */
class LectureurlActivity : BaseActivity() {
    private var url: String? = null
    private var webView: WebView? = null

    override fun pageTitle(): String = "课程讲义"

    override fun getLayout(): Int = R.layout.activity_webview

    override fun getParams(intent: Intent?) {
        setSteepStatusBar(false)
    }

    override fun initParms(parms: Bundle?) {
        // A missing bundle or key leaves url null.
        url = parms?.getString("articleLectureurl")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setBlueTheme()
        webView = findViewById(R.id.webView)
        // JavaScript is on, and pinch zoom works without the on-screen zoom buttons.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.displayZoomControls = false
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView!!.webViewClient = WebViewClient()
    }

    override fun initData() {
        // With no address, the page stays blank.
        if (!url.isNullOrEmpty()) {
            // webView!! requires initView to have run before this.
            webView!!.loadUrl(url!!)
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, releasing it while the activity still
        // exists.
        webView?.destroy()
        super.onDestroy()
    }
}
