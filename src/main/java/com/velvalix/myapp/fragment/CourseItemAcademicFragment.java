/*
 * Shows one course item as a web page. newInstance stores the URL in the arguments, initView
 * builds and configures the WebView, and initData reads the URL back, installs SafeWebViewClient
 * and loads the page. The client sends every link navigation to WebviewActivity, so the embedded
 * view stays on the first page. The other callbacks defer to WebViewClient, and page start and
 * finish are logged.
 */
package com.velvalix.myapp.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.adapter.CourseItemRecyclerAdapter;
import com.velvalix.myapp.bean.CourseItemInfoBean;
import com.velvalix.myapp.ui.WebviewActivity;

import java.util.ArrayList;

/**
 *
 * 课程文章类型界面
 */
public class CourseItemAcademicFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private ImageView imageView ;
    private CourseItemRecyclerAdapter mAdapter ;
    private ArrayList<CourseItemInfoBean>datas=new ArrayList<>() ;
    private int currentId=1;
    private WebView webView ;
    private String url ;

    /**
     * The URL is stored under the key "url", which initData reads back; the two keys must match.
     */
    public static CourseItemAcademicFragment newInstance(String url){
        Bundle bundle =new Bundle() ;
        bundle.putString("url",url) ;
        CourseItemAcademicFragment fragment = new CourseItemAcademicFragment() ;
        fragment.setArguments(bundle);
        return fragment ;
    }


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_courseacademic, null) ;

        webView =(WebView)view.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode fits the page to the screen width. Zoom is
        // enabled, but the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");

        // This later call replaces the LOAD_CACHE_ELSE_NETWORK mode set above, so pages load
        // without the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        //设置 缓存模式
        // A fixed 100 keeps page text at its designed size instead of following the system font
        // scale.
        webView.getSettings().setTextZoom(100);//适合手机端

        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments is non-null only when the fragment came from newInstance or had arguments
        // set; otherwise this line throws NullPointerException.
        url = getArguments().getString("url");
        // The client is installed before loadUrl so that link clicks on the loaded page are routed
        // through it.
        webView.setWebViewClient(new SafeWebViewClient());
        webView.loadUrl(url);                         //加载 url 地址
    }

    public class SafeWebViewClient extends WebViewClient {
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);

        }

        /**
         * Returning true cancels navigation in this WebView. The link opens in WebviewActivity
         * instead, with the URL passed under the key "URL".
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //点击网页里面的链接时在新的WebviewActivity中打开，不在当前webview里跳转
            Bundle data =new Bundle() ;
            data.putString("URL",url) ;
            startActivity(WebviewActivity.class,data);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("LoadUrl", "onPageStarted==");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("LoadUrl", "onPageFinished==");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * The default WebViewClient handling cancels a load that hits an SSL error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
