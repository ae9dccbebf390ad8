/*
 * Shows a home screen with an auto-playing image banner above a grid of course sections. initView
 * fills and starts the banner and looks up the grid. initData builds the grid rows from two fixed
 * string arrays. onStart and onStop resume and pause banner playback as the screen becomes visible
 * or hidden.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.utils.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends BaseActivity {

    private SimpleAdapter adapter;
    private List<Map<String,Object>> dataList;
    private GridView gridView;
    private Banner banner;
    private List<String> listBanner = new ArrayList<>();


    @Override
    public int getLayout() {
        return R.layout.homepage;
    }

    @Override
    protected void getParams(Intent data) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        setSteepStatusBar(true);
        // Adds three copies of one image address. The same list also serves as the titles, so each
        // page's title is that address.
        for (int i = 0; i <3; i++) {
            listBanner.add("http://203.0.113.10/banner.png");
        }
        this.banner = (Banner) findViewById(R.id.banner);
        gridView = findViewById(R.id.gridView);
        //设置样式，里面有很多种样式可以自己都看看效果
        this.banner.setBannerStyle(4);
        this.banner.setImageLoader(new GlideImageLoader());
        this.banner.setImages(listBanner);
        this.banner.setBannerTitles(listBanner);
        this.banner.setBannerAnimation(Transformer.DepthPage);
        this.banner.isAutoPlay(true);
        // Each page stays 1500 milliseconds before the banner moves to the next.
        this.banner.setDelayTime(1500);
        this.banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    public void initData() {

        // The two arrays are paired by index, and classContents is read with classNames' indices,
        // so a shorter classContents would throw.
        String[] classNames  = {"第一章 基础板块","第一章 基础板块","第一章 基础板块","第一章 基础板块"};
        String[] classContents  = {"1.1 量子世界","1.2 量子计算介绍","1.3 量子十问（上）","1.4 量子十问（下）"};

        dataList = new ArrayList<Map<String,Object>>();
        for(int i=0;i<classNames.length;i++)
        {
            Map<String, Object> param=new HashMap<String, Object>();
            param.put("className", classNames[i]);
            param.put("classcontent", classContents[i]);
            dataList.add(param);

        }

        // from and to pair by position: "className" fills R.id.classtitle and "classcontent" fills
        // R.id.classtext in each gridview_item row.
        String[] from={"className","classcontent"};
        int[] to={R.id.classtitle,R.id.classtext};
        adapter = new SimpleAdapter(HomePageActivity.this, dataList,R.layout.gridview_item, from, to);
        // Relies on gridView having been found in initView; before that it is null.
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Uses the banner assigned in initView and resumes autoplay each time the screen becomes
        // visible; onStop pauses it while the screen is hidden.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

}
