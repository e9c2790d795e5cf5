/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (the media renderer is not served): it holds the player
 * that started last, and releasing all videos brings that player back to its normal state.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static StandardGSYVideoPlayer sListener;

    public static void setListener(StandardGSYVideoPlayer listener) {
        sListener = listener;
    }

    public static void releaseAllVideos() {
        if (sListener != null) {
            sListener.onCompletion();
            sListener = null;
        }
    }
}
