// Stand-in for GSYVideoPlayer's GSYVideoManager: the stand-in player never opens a window full screen.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    /** Closes a window full-screen player if one is open: in the stand-in none ever is. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
