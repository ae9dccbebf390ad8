/*
 * Persists four on/off settings through SPUtil in store 0. Each getter falls back to a default
 * when nothing was saved: push and 4G default to on, while Wi-Fi and bind default to off.
 */
package com.velvalix.myapp.manager;

import com.obtemex.utils.SPUtil;

public class SwitchManager {
    public static void setWifi(boolean b) {
        SPUtil.putBoolean(0, "key_wifi", b);
    }

    public static boolean getWifi() {
        return SPUtil.getBoolean(0, "key_wifi", false);
    }

    public static void setPush(boolean b) {
        SPUtil.putBoolean(0, "key_push", b);
    }

    public static boolean getPush() {
        return SPUtil.getBoolean(0, "key_push", true);
    }

    public static void setG4(boolean b) {
        SPUtil.putBoolean(0, "key_4g", b);
    }

    public static boolean getG4() {
        return SPUtil.getBoolean(0, "key_4g", true);
    }

    /** 绑定了=true，未绑定=false */
    public static void setBind(boolean b) {
        SPUtil.putBoolean(0, "key_bind", b);
    }

    public static boolean getBind() {
        return SPUtil.getBoolean(0, "key_bind", false);
    }
}
