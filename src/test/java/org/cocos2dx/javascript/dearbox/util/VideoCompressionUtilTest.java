package org.cocos2dx.javascript.dearbox.util;

import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressionUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    /** A one-second 320x240 video made by ffmpeg, with the metadata a device's retriever reads from it. */
    private String video(String rotation) throws Exception {
        String path = new File(tmp.getRoot(), "in" + rotation + ".mp4").getPath();
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", path).inheritIO().start();
        assertEquals(0, p.waitFor());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "100000");
        return path;
    }

    /** What the listener heard: the error message, or the output file's path. */
    private static String compress(String in, String out) {
        String[] heard = new String[1];
        VideoCompressionUtil.compressVideoTo480(in, out, new VideoCompressionUtil.VideoCompressionListener() {
            @Override
            public void onEro(String message) {
                heard[0] = message;
            }

            @Override
            public void onResult(File file) {
                heard[0] = file.getPath();
            }
        });
        return heard[0];
    }

    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> Arrays.stream(parts).allMatch(l.msg::contains));
    }

    @Test
    public void compressesToTwiceTheScaledSizeAndUploads() throws Exception {
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        assertEquals(out, compress(video("90"), out));
        // Rotation 90: 240x320, long side to 640 gives 480x640, doubled in the command.
        assertTrue(logged("VideoCompress", "ffmpeg 指令--", " -vf scale=960:1280 "));
        assertTrue(logged("mobile-ffmpeg", "Stream #0:0", " 960x1280"));

        String flat = new File(tmp.getRoot(), "flat.mp4").getPath();
        assertEquals(flat, compress(video("0"), flat));
        assertTrue(logged("VideoCompress", "ffmpeg 指令--", " -vf scale=1280:960 "));

        ServerUrl.getInstance().setBaseUrl(ReplacementServer.start(0, tmp.newFolder().toPath()));
        JSONObject content = new JSONObject();
        VideoCompressionUtil.publishVideoContent(content, new File(out), "publish");
        for (int i = 0; i < 200 && !content.containsKey("video"); i++) {
            Thread.sleep(100);
        }
        try (InputStream served = new URL(content.getString("video")).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(out).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void reportsUnreadableVideoAndFailedCompression() throws Exception {
        File broken = tmp.newFile("broken.mp4");
        assertEquals("获取视频尺寸失败", compress(broken.getPath(), new File(tmp.getRoot(), "o.mp4").getPath()));
        assertEquals("视频压缩失败", compress(video("0"), new File(tmp.getRoot(), "missing/o.mp4").getPath()));
    }
}
