// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: a player view that keeps its URL, title, position, speed and state (nothing is decoded).
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * The player's own views are a cover area, a title, a back button and a start button. Playing
 * only moves the position on with the clock, at the set speed, from the start position.
 */
public class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected boolean mLooping;
    protected float mSpeed = 1;
    protected long mSeekOnStart;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;

    protected FrameLayout mThumbImageViewLayout;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mStartButton;

    private long mPosition;
    private long mPlayingSince;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_media_previous);
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(mTitleTextView, titleParams);
        mStartButton = new ImageView(context);
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStartButton.setOnClickListener(v -> clickStartIcon());
        updateStartImage();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        mPosition = 0;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /** Changes the speed while playing; the position reached so far is kept. */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        // soundTouch is ignored; the library uses it to keep the pitch when the speed changes.
        mPosition = getCurrentPositionWhenPlaying();
        mPlayingSince = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    /** Starts playing from the start position and tells the callback the video is prepared. */
    public void startPlayLogic() {
        mPosition = mSeekOnStart;
        mPlayingSince = SystemClock.uptimeMillis();
        setState(CURRENT_STATE_PLAYING);
        // onPrepared comes at once on the calling thread; the library calls it only after its
        // media player has prepared the stream.
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        mPosition = getCurrentPositionWhenPlaying();
        setState(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        // seek is ignored, as the kept position is resumed anyway; in the library, true makes the
        // player seek back to the position saved on pause.
        mPlayingSince = SystemClock.uptimeMillis();
        setState(CURRENT_STATE_PLAYING);
    }

    public void release() {
        mPosition = getCurrentPositionWhenPlaying();
        setState(CURRENT_STATE_NORMAL);
    }

    /** The position in milliseconds. */
    public long getCurrentPositionWhenPlaying() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return mPosition;
        // The position grows with the uptime clock times the speed and has no end, since no video
        // duration is known; the library reads the position from its media player.
        return mPosition + (long) ((SystemClock.uptimeMillis() - mPlayingSince) * mSpeed);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** The stand-in plays in its own view only, so there is no full screen to enter or leave. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
    }

    /** Seeks of the stand-in take no time, so there is nothing to finish here. */
    public void onSeekComplete() {
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getStartButton() {
        return mStartButton;
    }

    /** The start button's own action: pause when playing (telling the callback), else play. */
    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else {
            startPlayLogic();
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        mThumbImageViewLayout.setVisibility(state == CURRENT_STATE_NORMAL ? VISIBLE : INVISIBLE);
        updateStartImage();
    }

    private void updateStartImage() {
        mStartButton.setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
