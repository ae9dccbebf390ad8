package com.velvalix.myapp;

import android.app.Application;

import com.obtemex.utils.AppUtil;
import com.umeng.commonsdk.UMConfigure;
import com.velvalix.myapp.listener.AppRunningStatusCallbacks;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.manager.FileDownloadManager;
import com.velvalix.myapp.utils.ActivityToActivity;

/**
 * Sets up, once per process, the app-wide parts that the screens expect: the helper library's
 * context, the download database and downloader, the saved download list, the activity
 * callbacks that save it, and the analytics and push SDKs that the base activities call.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        DbManager.createDb(this);
        FileDownloadManager.init(this);
        ActivityToActivity.readDbText();
        registerActivityLifecycleCallbacks(new AppRunningStatusCallbacks());
    }
}
