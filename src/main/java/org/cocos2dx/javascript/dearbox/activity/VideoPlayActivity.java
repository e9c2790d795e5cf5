/*
 * Plays one video full screen, from either a local file or a URL. A local content Uri arrives
 * through start, which resolves it to a file path. The script side instead uses S2N_PlayVideo with
 * a URL and the SDK's stored context. initData picks the source, sets up the player and starts it,
 * and the lifecycle methods pause, resume and finally release playback.
 */
package org.cocos2dx.javascript.dearbox.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.solnevik.dearIceBox.R;

import java.io.File;

import org.cocos2dx.javascript.dearbox.easyphotos.utils.file.FileUtils;
import org.cocos2dx.javascript.dearbox.view.SolnevikVideoPlayer;

import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

public class VideoPlayActivity extends BaseActivity {

    private String videoUrl = "";
    private String videoPath = "";
    private SolnevikVideoPlayer mVideoPlayer;

    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // The content Uri is resolved to a file and passed on as its absolute path under
        // video_path.
        File file = FileUtils.getFile(context, uri);

        intent.putExtra("video_path", file.getAbsolutePath());
        context.startActivity(intent);
    }

    /**
     * Opens the player on a video URL, for the script side, which has no Context to hand.
     */
    public static void S2N_PlayVideo(String videoUrl) {
        Intent intent = new Intent(SolnevikCocoSDK.sContextInstance, VideoPlayActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        SolnevikCocoSDK.sContextInstance.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A videoUrl extra takes precedence: when it is present, video_path is not read at all.
        if (intent.hasExtra("videoUrl")) {
            videoUrl = intent.getStringExtra("videoUrl");
            if (videoUrl.isEmpty()) {
                finish();
            }
        } else if (intent.hasExtra("video_path")) {
            videoPath = intent.getStringExtra("video_path");
        }
        // With neither a URL nor a path there is nothing to play, so the screen closes before
        // touching the player.
        if (videoPath.isEmpty() && videoUrl.isEmpty()) {
            finish();
            return;
        }
        mVideoPlayer = findViewById(R.id.gs_video_player);
        GSYVideoType.enableMediaCodec();
        // Same priority as above: a non-empty URL wins over a local path.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            mVideoPlayer.setUp(videoUrl, true, "");
        } else {
            mVideoPlayer.setUp(videoPath, true, "");
        }

        mVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mVideoPlayer.startPlayLogic();

        mVideoPlayer.getStartButton().performClick();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases every player held by the shared video manager, so playback stops when the
        // screen goes away.
        GSYVideoManager.releaseAllVideos();

    }


    @Override
    protected void onPause() {
        super.onPause();
        mVideoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPlayer.onVideoResume();
    }
}
