// Stand-in for AppUpdate 2.x's DownloadManager: the update dialog and the apk download through the app's HTTP client.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.obtemex.utils.net.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows an update dialog and downloads the apk when asked. getInstance keeps one shared instance
 * and gives it each caller's context, so values set through the chained setters carry over between
 * calls. download shows the dialog only when apkVersionCode is above the installed versionCode;
 * left at Integer.MIN_VALUE it never does. A forced upgrade makes the dialog non-cancelable and
 * drops its cancel button. Choosing upgrade reports UPDATE, then a new thread streams the file
 * through HttpUtils' client into the external cache and posts progress, done or error to the main
 * thread.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private Context context;
    private String apkName = "update.apk";
    private String apkUrl;
    private int smallIcon;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode = Integer.MIN_VALUE;
    private String apkVersionName = "";
    private String authorities;
    private String apkDescription = "";

    public static DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager();
        instance.context = context;
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /** Shows the update dialog when the given version code is newer than the installed one. */
    public void download() {
        if (apkVersionCode > installedVersionCode()) {
            showDialog();
        } else if (showNewerToast) {
            Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
        }
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showDialog() {
        boolean forced = configuration.isForcedUpgrade();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + apkVersionName)
                .setMessage(apkDescription)
                .setCancelable(!forced)
                .setPositiveButton("升级", (dialog, which) -> {
                    buttonClick(OnButtonClickListener.UPDATE);
                    startDownload();
                });
        if (!forced) {
            builder.setNegativeButton("取消", (dialog, which) -> buttonClick(OnButtonClickListener.CANCEL));
        }
        builder.show();
    }

    private void buttonClick(int id) {
        OnButtonClickListener listener = configuration.getButtonClickListener();
        if (listener != null) listener.onButtonClick(id);
    }

    /** Downloads the apk into the external cache folder on a background thread; reports on the main thread. */
    private void startDownload() {
        OnDownloadListener listener = configuration.getOnDownloadListener();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File apk = new File(context.getExternalCacheDir(), apkName);
        String url = apkUrl;
        if (configuration.isShowBgdToast()) {
            Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show();
        }
        if (listener != null) listener.start();
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = HttpUtils.getClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    ResponseBody body = response.body();
                    int max = (int) body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int progress = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            progress += n;
                            int done = progress;
                            if (listener != null) mainHandler.post(() -> listener.downloading(max, done));
                        }
                    }
                }
                if (listener != null) mainHandler.post(() -> listener.done(apk));
            } catch (Exception e) {
                if (listener != null) mainHandler.post(() -> listener.error(e));
            }
        }).start();
    }
}
