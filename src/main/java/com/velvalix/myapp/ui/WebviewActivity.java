package com.velvalix.myapp.ui;

/**
 * 打开 String 参数 "URL" 的网页，标题取网页标题（即 NewWebViewActivity 不传标题时）
 */
public class WebviewActivity extends NewWebViewActivity {
}
