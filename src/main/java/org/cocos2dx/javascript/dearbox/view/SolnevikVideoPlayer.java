/*
 * Video player from the GSY library that changes only the layout it inflates to view_video_play.
 * Its constructors pass straight to StandardGSYVideoPlayer.
 */
package org.cocos2dx.javascript.dearbox.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.solnevik.dearIceBox.R;

public class SolnevikVideoPlayer extends StandardGSYVideoPlayer {
    public SolnevikVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SolnevikVideoPlayer(Context context) {
        super(context);
    }

    public SolnevikVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The base player builds its view from the layout id returned here.
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_video_play;

    }
}
