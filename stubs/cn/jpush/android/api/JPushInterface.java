// Stand-in for JPush's JPushInterface: keeps the push state, the notification builders and a per-install registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();

    /** Starts push for this install: the registration id is made now if there is none yet. */
    public static void init(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        getRegistrationID(context);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    /** A fixed value for this install, kept on the device. */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
