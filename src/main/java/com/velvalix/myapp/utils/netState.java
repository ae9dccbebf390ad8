/*
 * Classifies the active network as Wi-Fi, some other connected type, or none, using the active
 * network info from ConnectivityManager.
 */
package com.velvalix.myapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class netState {

    /**
     * @return 1 为 WiFi，0 为移动网络（及其他已连接的网络），-1 为无网络
     */
    public static int getNetWorkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service is treated like having no active network, so both cases end in
        // the -1 branch.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
