// Stand-in for the Umeng share SDK's ShareAction: shares to a platform (or one picked on a board) and reports success.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shares to the set platform: the listener hears onStart, then onResult on the main thread. */
    public void share() {
        if (listener == null) return;
        UMShareListener l = listener;
        SHARE_MEDIA p = platform;
        l.onStart(p);
        new Handler(Looper.getMainLooper()).post(() -> l.onResult(p));
    }

    /** The share board: a list of the display platforms; picking one shares to it. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) names[i] = label(displayList[i]);
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> setPlatform(displayList[which]).share())
                .show();
    }

    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "微信朋友圈";
            case QQ: return "QQ";
            default: return "新浪微博";
        }
    }
}
