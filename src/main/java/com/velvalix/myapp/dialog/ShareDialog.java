/*
 * A dialog that places a caller-supplied view above a row of platform buttons. Tapping a platform
 * renders that view to a bitmap, shares it as an image through Umeng's ShareAction with a
 * toast-reporting callback, and dismisses. initView must be called before show, because it sets
 * both the content view and the dialog layout.
 */
package com.velvalix.myapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velvalix.myapp.R;
import com.velvalix.myapp.share.utils.shareUtils;

/**
 * 图片分享框：上方显示 initView 传入的内容，下方选平台；分享的是内容画成的图片
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    /**
     * Null until initView is called; share draws it.
     */
    private View content;

    public ShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The view is added to this dialog's layout, so it must not already have a parent, or addView
     * throws IllegalStateException.
     */
    public void initView(View view) {
        this.content = view;
        View root = View.inflate(activity, R.layout.dialog_share, null);
        FrameLayout flContent = root.findViewById(R.id.flShareContent);
        flContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.findViewById(R.id.tvShareWechat).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN));
        root.findViewById(R.id.tvShareCircle).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN_CIRCLE));
        root.findViewById(R.id.tvShareQQ).setOnClickListener(v -> share(SHARE_MEDIA.QQ));
        root.findViewById(R.id.tvShareSina).setOnClickListener(v -> share(SHARE_MEDIA.SINA));
        root.findViewById(R.id.tvShareCancel).setOnClickListener(v -> dismiss());
        // The layout is set only here, so showing the dialog without calling initView leaves it
        // empty.
        setContentView(root);
    }

    private void share(SHARE_MEDIA platform) {
        // The bitmap is rendered at the moment of the tap, so it reflects the view's current
        // state.
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(new UMImage(activity, toBitmap(content)))
                .setCallback(shareUtils.toastListener(activity))
                .share();
        // The dialog closes right after the share starts, without waiting for the result.
        dismiss();
    }

    /**
     * 内容视图当前的样子画成图片；尚未布局时按其自身大小量一次
     */
    private static Bitmap toBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view that has never been laid out reports 0 × 0; measuring it with UNSPECIFIED lets it
        // take the size its content asks for.
        if (w <= 0 || h <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // createBitmap rejects a zero width or height, so a view that measures 0 × 0 becomes 1
            // × 1.
            w = Math.max(1, view.getMeasuredWidth());
            h = Math.max(1, view.getMeasuredHeight());
            // Laying out at the measured size places the children so that draw renders them.
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white fill first means transparent parts of the view come out white in the image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
