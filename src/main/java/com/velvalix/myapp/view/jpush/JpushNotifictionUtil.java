package com.velvalix.myapp.view.jpush;

import android.content.Context;

import com.velvalix.myapp.R;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * JPush notification styles.
 */
public class JpushNotifictionUtil {

    /**
     * Registers, under builderId, a notification style drawn with the given layout, whose views
     * @id/icon, @id/title and @id/text get the icon, title and text.
     */
    public static void customPushNotification(Context context, int builderId, int layout,
            int layoutIconDrawable, int statusBarDrawable) {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, layout,
                R.id.icon, R.id.title, R.id.text);
        builder.layoutIconDrawable = layoutIconDrawable;
        builder.statusBarDrawable = statusBarDrawable;
        JPushInterface.setPushNotificationBuilder(builderId, builder);
    }
}
