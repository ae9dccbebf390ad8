/*
 * Configures Glide for the app. registerComponents replaces Glide's default network loader for
 * GlideUrl with an OkHttp loader built on HttpUtils.getClient(). Image loads therefore pass
 * through the same ServerInterceptor rewrite as API calls.
 */
package com.obtemex.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.obtemex.utils.net.HttpUtils;

import java.io.InputStream;

/**
 * description：Glide 配置；编译器据此生成 GlideApp。图片请求走应用的 OkHttpClient，
 * 因而同样遵循 app.server 设置。
 */
@GlideModule
public final class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpUtils.getClient()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false skips scanning the manifest for older-style Glide modules, so
        // configuration comes only from this annotated module.
        return false;
    }
}
