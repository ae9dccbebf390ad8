// Stand-in for GSYVideoPlayer's LockClickListener: a click on the player's lock.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
