/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the media renderer is not served). It inflates the
 * subclass's getLayoutId(), takes the layout's back and start buttons and moves through the player's states
 * as the real one does (set up, preparing, playing, paused, completed), but decodes and shows nothing:
 * preparing ends on the next turn of the main looper.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;

public abstract class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    private String mUrl;
    private int mCurrentState = CURRENT_STATE_NORMAL;
    private ImageView mBackButton;
    private View mStartButton;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, getLayoutId(), this);
        mBackButton = findViewById(R.id.back);
        mStartButton = findViewById(R.id.start);
        // The start button starts, pauses or resumes; while preparing it does nothing.
        mStartButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_NORMAL) {
                startPlayLogic();
            } else if (mCurrentState == CURRENT_STATE_PLAYING) {
                setState(CURRENT_STATE_PAUSE);
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                setState(CURRENT_STATE_PLAYING);
            }
        });
    }

    public abstract int getLayoutId();

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void startPlayLogic() {
        GSYVideoManager.setListener(this);
        setState(CURRENT_STATE_PREPAREING);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCurrentState == CURRENT_STATE_PREPAREING) {
                setState(CURRENT_STATE_PLAYING);
            }
        });
    }

    /** A pause while preparing holds the video paused once it is ready. */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Called by GSYVideoManager when the videos are released. */
    public void onCompletion() {
        setState(CURRENT_STATE_NORMAL);
    }

    private void setState(int state) {
        mCurrentState = state;
        mStartButton.setSelected(state == CURRENT_STATE_PLAYING);
    }
}
