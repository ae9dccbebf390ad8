/*
 * A GSY standard player that posts PlayVideoEvent(STOP) on EventBus when a pause actually stops
 * playback, so a subscriber can save the position.
 */
package com.velvalix.myapp.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.velvalix.myapp.bean.PlayVideoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频页的播放器：暂停时发 PlayVideoEvent(STOP)，由 PlayVideoActivity 保存进度
 */
public class SampleControlVideo extends StandardGSYVideoPlayer {

    public SampleControlVideo(Context context) {
        super(context);
    }

    public SampleControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onVideoPause() {
        // The state is read before super changes it, so pausing a video that is already paused or
        // not yet playing posts nothing.
        boolean playing = getCurrentState() == CURRENT_STATE_PLAYING;
        super.onVideoPause();
        if (playing) {
            EventBus.getDefault().post(new PlayVideoEvent(PlayVideoEvent.STOP));
        }
    }
}
