/*
 * Passes video-compression events from SiliCompressor on to the script layer. start() sends
 * progress -1 to the JS function named by progressBackName. onComplete sends -3, then uploads
 * either the compressed file or the original video, and then clears the saved draft. The canceled
 * flag is a one-element array shared with VideoCompressTask, which lets onCancel() change a value
 * the completion step reads later.
 */
package org.cocos2dx.javascript.dearbox.activity;

import com.iceteck.silicompressorr.SiliCompressor;

import lib.json.core.CommandParams;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * 压缩监听
 */
class CompressCallback implements SiliCompressor.CompressListener {

    final VideoCompressTask task;

    /**
     * Single slot created by VideoCompressTask.run(). Only index 0 is used.
     */
    final boolean[] canceled;

    CompressCallback(VideoCompressTask task, boolean[] canceled) {
        this.task = task;
        this.canceled = canceled;
    }

    @Override
    public void onComplete(final String path) {
        CommandParams progressParams = new CommandParams();
        progressParams.put("progress",(float)-3);
        // The -3 progress value goes out before the upload starts. Upload success or failure is
        // reported later by publishVideoContent.
        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, task.activity.progressBackName,progressParams);
        // Once onCancel() has set the flag, the original video path is uploaded instead of the given
        // path.
        if (canceled[0]) {
            task.activity.publishVideoContent(task.params, task.activity.mVideoPhoto.path);
        } else {
            task.activity.publishVideoContent(task.params, path);
        }
        // The draft is cleared as soon as the upload is handed off, before its result is known.
        task.activity.clearCachesData();
    }


    @Override
    public void start() {
        CommandParams progressParams = new CommandParams();
        progressParams.put("progress",(float)-1);
        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, task.activity.progressBackName, progressParams);
    }

    @Override
    public void onCancel() {
        // Only this sets the flag that onComplete(path) reads.
        canceled[0] = true;
    }
}
