// Stand-in for GSYVideoPlayer's GifCreateHelper: holds the player and the GIF listener (no GIF is made).
package com.shuyu.gsyvideoplayer.utils;

import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GifCreateHelper {
    private final StandardGSYVideoPlayer player;
    private final GSYVideoGifSaveListener listener;

    public GifCreateHelper(StandardGSYVideoPlayer player, GSYVideoGifSaveListener listener) {
        this.player = player;
        this.listener = listener;
    }
}
