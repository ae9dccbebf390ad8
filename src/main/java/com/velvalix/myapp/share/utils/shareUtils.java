/*
 * Builds a web-link share card from the url, the title and a description chosen by type, then
 * opens the share panel limited to WeChat, WeChat Moments, QQ and Sina Weibo. Once a platform is
 * picked, the SDK shares and reports the outcome to toastListener, which only shows a toast.
 */
package com.velvalix.myapp.share.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velvalix.myapp.R;

/**
 * 链接分享：打开分享面板，选中平台后经分享 SDK 分享
 */
public class shareUtils {

    /**
     * @param type 10 课程分享，11 有礼推荐（决定分享说明文字）
     */
    public static void init(Activity activity, String url, String title, int type) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // Only type 11 gets the invitation text; 10 and every other value fall to the learning
        // line with the title appended.
        web.setDescription(type == 11 ? "邀请你一起来学习" : "我正在学习：" + title);
        web.setThumb(new UMImage(activity, R.drawable.icon));
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(toastListener(activity))
                .open();
    }

    /**
     * 分享结果以 Toast 告知
     */
    public static UMShareListener toastListener(Activity activity) {
        // onStart is left empty, so nothing shows when the share begins; each of the other three
        // callbacks shows one short toast.
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
