// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: keeps the play options and hands them to a player.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private String url;
    private boolean cacheWithPlay;
    private String videoTitle;
    private boolean looping;
    private boolean isTouchWiget = true;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private float speed = 1;
    private boolean showFullAnimation = true;
    private boolean needLockFull;
    private float seekRatio = 1;
    private long seekOnStart;
    private VideoAllCallBack videoAllCallBack;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        thumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
        return this;
    }

    public GSYVideoOptionBuilder setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    /** Gives the player what it plays and reports: cover, URL, title, speed, start position. */
    public void build(GSYBaseVideoPlayer player) {
        // Only the cover, looping, speed, start position, callback, URL, cache flag and title
        // reach the player; the touch, rotation, landscape lock, full-screen animation,
        // full-screen lock and seek ratio options are kept but never passed on, whereas the
        // library's builder applies them to the player as well.
        if (thumbImageView != null) player.setThumbImageView(thumbImageView);
        player.setLooping(looping);
        player.setSpeed(speed);
        player.setSeekOnStart(seekOnStart);
        player.setVideoAllCallBack(videoAllCallBack);
        player.setUp(url, cacheWithPlay, videoTitle);
    }
}
