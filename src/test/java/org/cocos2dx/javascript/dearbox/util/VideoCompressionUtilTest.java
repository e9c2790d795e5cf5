/*
 * Runs VideoCompressionUtil's 480 compression over real clips made by the ffmpeg command. The
 * size, rotation and bitrate a device would report are registered on Robolectric's metadata
 * retriever. The test checks the scale in the logged ffmpeg command, the size of the output, and
 * the error messages for an unwritable output and for a file without metadata. It then uploads the
 * result to a local server with publishVideoContent and waits for the video URL. The class is its
 * own listener, and compress returns what the listener last heard, so the callback must come
 * before compressVideoTo480 returns.
 */
package org.cocos2dx.javascript.dearbox.util;

import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressionUtilTest implements VideoCompressionUtil.VideoCompressionListener {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 320x240 video made by ffmpeg, with the metadata a device's retriever reads from it. */
    private String video(String rotation) throws Exception {
        String path = tmp.getRoot() + "/in" + rotation + ".mp4";
        // Needs ffmpeg on the path; it makes a one-second 320x240 test pattern at 10 frames a
        // second, and the exit code must be zero.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", path).inheritIO().start().waitFor());
        // The shadow retriever reads nothing from the file itself, so these values are registered
        // for its path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "100000");
        return path;
    }

    /**
     * The last value given to the listener; each compression overwrites it.
     */
    private String heard;

    @Override
    public void onError(String message) {
        heard = message;
    }

    @Override
    public void onResult(File file) {
        heard = file.getPath();
    }

    /** What the listener heard: the error message, or the output file's path. */
    private String compress(String in, String out) {
        VideoCompressionUtil.compressVideoTo480(in, out, this);
        return heard;
    }

    private static boolean logged(String tag, String... parts) {
        // True if any line under the tag contains every one of the parts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> Arrays.stream(parts).allMatch(l.msg::contains));
    }

    @Test
    public void compressesThenUploads() throws Exception {
        String out = tmp.getRoot() + "/out.mp4";
        assertEquals(out, compress(video("90"), out));
        // Rotation 90: 240x320; the long side to 640 gives 480x640, doubled in the command and made by ffmpeg.
        assertTrue(logged("VideoCompress", "ffmpeg 指令--", " -vf scale=960:1280 "));
        assertTrue(logged("mobile-ffmpeg", "Stream #0:0", " 960x1280"));
        // Rotation 0 keeps 320x240, so 640x480 doubled gives 1280:960; an output folder that does
        // not exist makes the compression fail.
        assertEquals("视频压缩失败", compress(video("0"), tmp.getRoot() + "/missing/o.mp4"));
        assertTrue(logged("VideoCompress", " -vf scale=1280:960 "));
        assertEquals("视频压缩失败", compress(video("270"), tmp.getRoot() + "/missing/o.mp4"));
        // Rotation 270 swaps the sides as 90 does, and the input path comes directly before the
        // filter.
        assertTrue(logged("VideoCompress", "in270.mp4 -vf scale=960:1280 "));
        // An empty file has no registered metadata, so its size cannot be read.
        assertEquals("获取视频尺寸失败", compress(tmp.newFile("broken.mp4").getPath(), out + "1.mp4"));

        ServerUrl.getInstance().setBaseUrl(ReplacementServer.start(0, tmp.newFolder().toPath()));
        JSONObject content = new JSONObject();
        VideoCompressionUtil.publishVideoContent(content, new File(out), "publish");
        // The upload fills content asynchronously; this polls up to 200 times at 100 ms.
        for (int i = 0; i < 200 && !content.containsKey("video"); i++) {
            Thread.sleep(100);
        }
        ReplacementServer.stop();
        // The stored name ends with a dash followed by the uploaded file's name.
        assertTrue(content.getString("video").endsWith("-out.mp4"));
    }
}
