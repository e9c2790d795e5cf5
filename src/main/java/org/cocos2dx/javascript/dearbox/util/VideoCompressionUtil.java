/*
 * Re-encodes a video smaller with FFmpeg, and uploads a video file to the app server.
 * compressVideoTo480 reads the rotation-corrected size through getVideoSize and scales it with
 * getRealVideoCompressSize. It then runs ffmpeg and reports to a VideoCompressionListener on the
 * calling thread. publishVideoContent posts a file as multipart form data, and on success stores
 * the server's data field in the given JSON before calling getVideoFirstFrame.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Size;

import com.arthenica.mobileffmpeg.FFmpeg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.dearbox.http.Http;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoCompressionUtil {

    public interface VideoCompressionListener {
        void onError(String message);

        void onResult(File file);
    }

    public static void compressVideoTo480(String inputVideoPath, String outVideoPath, VideoCompressionListener listener) {
        VideoSize size;
        try {
            size = getVideoSize(inputVideoPath);
        } catch (RuntimeException e) { // 读不到尺寸(文件损坏或没有视频轨)
            size = null;
        }
        if (size == null) {
            listener.onError("获取视频尺寸失败");
            return;
        }

        //重点参数解释
        //.c:v libx264 x264格式压缩
        //-crf 25  所取范围约在18-28 越大压缩率就越大

        Size compressSize = getRealVideoCompressSize(new Size(size.width, size.height));
        // An argument list, so a path with a space stays one argument.
        String[] arguments = {"-i", inputVideoPath, "-vf", "scale=" + compressSize.getWidth() * 2 + ":" + compressSize.getHeight() * 2,
                "-c:a", "copy", "-c:v", "libx264", "-crf", "25", outVideoPath};

        Log.e("VideoCompress", "ffmpeg 指令--" + String.join(" ", arguments));
        // execute blocks until encoding ends and returns ffmpeg's exit code. The scale filter gets
        // the doubled size, so 1920x1080 becomes 640x360 and then 1280:720. Doubled values are
        // always even, which libx264's 4:2:0 output requires.
        int rc = FFmpeg.execute(arguments);

        // 0 表示执行成功
        if (rc == 0) {
            // Integer division by 1000, so a 1999-byte file logs as 1kb.
            Log.e("VideoCompress", "压缩前视频大小--" + new File(inputVideoPath).length() / 1000 + "kb" + "---压缩后视频大小--" + new File(outVideoPath).length() / 1000 + "kb");
            listener.onResult(new File(outVideoPath));
        } else {
            listener.onError("视频压缩失败");
        }
    }

    /**
     * Divides both sides by the same ratio, long side / 640, and truncates to int: 1000x563 gives
     * a ratio of 1.5625 and then 640x360. A long side under 640 gives a ratio below 1, so 320x240
     * grows to 640x480.
     */
    private static Size getRealVideoCompressSize(Size videoSize) {
        int vWidth = videoSize.getWidth();
        int vHeight = videoSize.getHeight();
        // 长的一边
        float longSide = vWidth > vHeight ? vWidth : vHeight;
        // 缩小倍数
        float ratio = longSide / 640;

        int realWidth, realHeight;
        realWidth = (int) (vWidth / ratio);
        realHeight = (int) (vHeight / ratio);
        return new Size(realWidth, realHeight);
    }

    /**
     * Display width and height after rotation, plus the metadata bitrate in bits per second.
     */
    static class VideoSize {
        int width;
        int height;
        int bitrate;

        public VideoSize(int width, int height, int bitrate) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }
    }

    public static VideoSize getVideoSize(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        //获取视频宽度
        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        //获取视频高度
        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        //获取视频角度
        int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        //获取视频码率
        int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

        // A 90 or 270 degree rotation shows the frames sideways, so a 1920x1080 video stored with
        // rotation 90 is reported as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int tempWidth = width;
            width = height;
            height = tempWidth;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new VideoSize(width, height, bitrate);
    }


    /**
     * 视频压缩后再上传到服务器
     */
    public static void publishVideoContent(JSONObject content, File fileToUpload, String pageName) {
        if (fileToUpload == null) return;

        RequestBody uploadBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileToUpload.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), fileToUpload))
                .build();


        // Uses the one-hour video client, and only a successful response continues the chain.
        Http.sendOkHttpPostVideoRequest(ServerUrl.getInstance().getBaseUrl() + "/api/v2/upload/video", uploadBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();

                    JSONObject data = JSON.parseObject(responseData);

                    // data is read as a string, whatever its JSON type, and placed in content
                    // under the key video.
                    String video_data = data.getString("data");
                    content.put("video", video_data);
                    VideoCompressionUtil.getVideoFirstFrame(content, fileToUpload, pageName);
                }
            }
        });
    }


    // 目前为空实现
    public static void getVideoFirstFrame(JSONObject content, File cutoutFile, String pageName) {
    }
}
