/*
 * Loads each banner page's image with Glide into that page's ImageView; path can be anything
 * Glide's load accepts, such as a URL or a resource.
 */
package com.velvalix.myapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.obtemex.utils.GlideApp;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：用 Glide 把地址（或资源）载入每一页
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideApp.with(context).load(path).into(imageView);
    }
}
