/*
 * Shows a course detail screen in which a WebView loads a remote page. The WebView is set up for
 * JavaScript, DOM storage and wide-viewport fitting. The title bar gets a fixed heading and a
 * visible share icon. The other lifecycle and parameter hooks do nothing extra.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;

public class CourseDetailActivity extends BaseActivity {

    private WebView courseDetail;
    private TextView title_tv;

    @Override
    public void initView() {
        // The cast assumes wv_detail in this layout is a WebView.
        courseDetail = (WebView) findViewById(R.id.wv_detail);
        WebSettings webSettings = courseDetail.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        //使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        //设置几者获得页面布局大小
        //足够大的宽度来显示整个页面 （这样不会变形）
        webSettings.setUseWideViewPort(true);
        //保持相对位置好像放大大小
        webSettings.setLoadWithOverviewMode(true);

        title_tv = (TextView) findViewById(com.velvalix.myapp.R.id.title_tv);
        title_tv.setText("课程详情");

        // The title bar's right-side view is reused as a share icon, but no click listener is
        // attached here.
        ImageView title_share = (ImageView) findViewById(com.velvalix.myapp.R.id.title_right_contact_us);
        title_share.setVisibility(View.VISIBLE);
        title_share.setImageResource(R.mipmap.video_button_share);

        // 远程服务加载
        courseDetail.loadUrl("https://wap.baidu.com/");
    }

    /**
     * Android requires the super calls here, so they must stay.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayout() {
        // initView looks up wv_detail, title_tv and title_right_contact_us in this layout.
        return R.layout.activity_course_detail;
    }
}
