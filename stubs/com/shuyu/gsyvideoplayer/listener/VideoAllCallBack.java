// Stand-in for GSYVideoPlayer's VideoAllCallBack: what the player tells the detail activity.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onClickStop(String url, Object... objects);
}
