// Stand-in for JPush's CustomPushNotificationBuilder: push notifications drawn from the app's own layout.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stores the layout and the icon, title and content view ids as given.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    public final int layout;
    public final int iconViewId;
    public final int titleViewId;
    public final int contentViewId;
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int contentViewId) {
        super(context);
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.contentViewId = contentViewId;
    }
}
