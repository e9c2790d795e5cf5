/*
 * Background job, started on its own thread by EditPublishActivity.compressVideo, that compresses
 * the activity's chosen video to outputPath with SiliCompressor. A CompressCallback receives the
 * events, and its canceled flag array is created here and shared with it.
 */
package org.cocos2dx.javascript.dearbox.activity;

import com.iceteck.silicompressorr.SiliCompressor;

import lib.json.core.CommandParams;

import java.net.URISyntaxException;

/**
 * 视频压缩
 */
class VideoCompressTask implements Runnable {

    final EditPublishActivity activity;
    final String outputPath;
    final CommandParams params;

    VideoCompressTask(EditPublishActivity activity, String outputPath, CommandParams params) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            // New flag for each run, handed only to this run's callback.
            final boolean[] canceled = {false};
            SiliCompressor.with(activity).compressVideo(
                    activity,
                    activity.mVideoPhoto.uri
                    , outputPath
                    , new CompressCallback(this, canceled));
        } catch (URISyntaxException e) {
            // A bad URI is only logged, with no progress or post callback to the JS side.
            e.printStackTrace();
        }
    }
}
