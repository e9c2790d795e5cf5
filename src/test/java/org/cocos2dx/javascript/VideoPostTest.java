/*
 * Drives a video post under Robolectric, from the script opening the publish screen in style 2,
 * through picking a video in the album, to the scripts the app hands back to the engine. Each test
 * starts a local server as the app's base URL and a MediaStore holding an older video and a photo,
 * then adds its own newer clip. Callbacks are read from the bridge's log, and uploaded files are
 * fetched back from the server. The three tests cover a normal upload, an unreadable clip that
 * falls back to the original file with a frame as cover, and an upload error that ends in progress
 * -2 with no post.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.dearIceBox.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.dearbox.activity.EditPublishActivity;
import org.cocos2dx.javascript.dearbox.easyphotos.ui.EasyPhotosActivity;
import org.cocos2dx.javascript.dearbox.util.NoFastClickUtils;
import org.cocos2dx.javascript.dearbox.util.ServerUrl;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video post, from the script opening the publish screen to the script's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class VideoPostTest {
    /**
     * Appended to the cover URL in the post; the tests match it literally or strip it off.
     */
    private static final String SUFFIX = "?imageMogr2/auto-orient/thumbnail/!1024x1024r";
    private static final byte[] VIDEO = "a video of some bytes".getBytes();
    private String base;
    private MediaRows media;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        // The server's base URL; uploaded files are then served under base/files.
        base = ReplacementServer.start(0);
        ServerUrl.getInstance().setBaseUrl(base);
        media = MediaRows.install();
        // Modified at 100, which is older than the tests' clip at 200, so the clip is listed
        // first.
        media.add(true, "old.mp4", "older".getBytes(), 100);
        // An image, which the video album does not list; the album therefore shows two cells.
        media.add(false, "photo.jpg", new byte[]{1}, 300);
        app = Launcher.start();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Send takes one tap in 3 s, counted across tests.
        java.lang.reflect.Field last = NoFastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zeroing the static time lets this test's first tap on send go through.
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** The script opens the publish screen in the given style. */
    static EditPublishActivity openPublish(Activity app, int style) {
        EditPublishActivity.start(style, "onPost", "onProgress");
        // start launches from the app's current activity, so that activity's next started intent
        // opens the publish screen.
        return Robolectric.buildActivity(EditPublishActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Opens the album asked for and taps the cells at the positions (done not yet tapped). */
    static EasyPhotosActivity album(ShadowActivity.IntentForResult request, int... positions) {
        EasyPhotosActivity album = Robolectric.buildActivity(EasyPhotosActivity.class, request.intent).setup().get();
        RecyclerView list = album.findViewById(R.id.rv_photos);
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Idling after each tap lets the selection settle before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return album;
    }

    /** The badge drawable on the album cell, 0 for none. */
    static int badge(RecyclerView list, int position) {
        Drawable badge = ((ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_badge)).getDrawable();
        // Robolectric records which resource a drawable was loaded from, so cells are compared by
        // drawable id.
        return badge == null ? 0 : shadowOf(badge).getCreatedFromResId();
    }

    /** Taps done and hands the album's result to the activity that asked. */
    static void done(Activity from, ShadowActivity.IntentForResult request, EasyPhotosActivity album) {
        album.findViewById(R.id.tv_done).performClick();
        // Delivers the album's result code and intent to the activity that asked, as its activity
        // result.
        shadowOf(from).receiveResult(request.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /** The scripts handed to the engine, after waiting up to 10 s for one that starts with the text. */
    private static List<String> scripts(String start) throws InterruptedException {
        // Runs up to 400 rounds of 25 ms, idling the main looper each time so posted callbacks run
        // and get logged.
        for (int i = 0; i < 400 && scriptsNow().stream().noneMatch(s -> s.startsWith(start)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scriptsNow();
    }

    private static List<String> scriptsNow() {
        // The bridge logs each script it evaluates under its tag, so the log shows what the engine
        // received.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String progress(int value) {
        // Matches the float the app sends, e.g. progress(-1) gives onProgress({"progress":-1.0}).
        return "onProgress({\"progress\":" + value + ".0})";
    }

    private static JSONObject post() throws InterruptedException {
        String call = scripts("onPost(").stream().filter(s -> s.startsWith("onPost(")).findFirst().get();
        // Strips "onPost(" and the closing bracket to leave the JSON argument.
        return JSON.parseObject(call.substring("onPost(".length(), call.length() - 1));
    }

    /** Style 2: the newest video from the album (a second is refused), then send. */
    private EditPublishActivity chooseVideoAndSend() {
        EditPublishActivity publish = openPublish(app, 2);
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        // The album is requested with request code 15.
        assertEquals(15, request.requestCode);
        // Taps the newest video, then the older one, which is refused.
        EasyPhotosActivity album = album(request, 0, 1);
        RecyclerView list = album.findViewById(R.id.rv_photos);
        assertEquals(2, list.getAdapter().getItemCount());
        // Only the first cell carries the selected badge; the second has none.
        assertEquals(Arrays.asList(R.drawable.shape_video_select, 0), Arrays.asList(badge(list, 0), badge(list, 1)));
        done(publish, request, album);
        // The chosen video shows its preview with play and close buttons, and the picture edit
        // button is hidden.
        assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(publish.findViewById(R.id.video_layout).isShown(),
                publish.findViewById(R.id.iv_video_play).isShown(), publish.findViewById(R.id.iv_video_close).isShown(),
                publish.findViewById(R.id.iv_edit_picture).isShown()));
        publish.findViewById(R.id.iv_send).performClick();
        return publish;
    }

    @Test
    public void videoPostUploadsTheCompressedVideoWithItsUrlAsCover() throws Exception {
        media.add(true, "clip.mp4", VIDEO, 200);
        // Sending closes the publish screen, while the upload reports back through scripts
        // afterwards.
        assertTrue(chooseVideoAndSend().isFinishing());

        JSONObject post = post();
        // Progress -1 and then -3 come before any other script.
        assertEquals(Arrays.asList(progress(-1), progress(-3)), scriptsNow().subList(0, 2));
        String video = post.getString("video");
        // The upload is stored under a VID_ name made of eight digits, a dash and six digits.
        assertTrue(video, video.matches(base + "/files/VID_\\d{8}-\\d{6}\\.mp4"));
        // The server serves back exactly the clip's bytes.
        assertArrayEquals(VIDEO, read(video));
        // No frame can be read from it: its own URL is the cover.
        assertEquals(video + SUFFIX, post.getString("videoCoverImage"));
    }

    @Test
    public void afterACancelTheOriginalIsUploadedAndItsFirstFrameIsTheCover() throws Exception {
        Uri uri = media.add(true, "clip.mp4", VIDEO, 200);
        // The compressor cannot read the video, so it cancels.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(VIDEO) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                throw new IllegalStateException("unreadable");
            }
        });
        // Registers a frame for the uploaded original's URL at time 0, so a cover can be taken
        // from it.
        ShadowMediaMetadataRetriever.addFrame(base + "/files/clip.mp4", new HashMap<>(), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        chooseVideoAndSend();

        JSONObject post = post();
        assertEquals(base + "/files/clip.mp4", post.getString("video"));
        String cover = post.getString("videoCoverImage");
        // \Q and \E keep the suffix's ? and ! literal in the pattern.
        assertTrue(cover, cover.matches(base + "/files/COVER_\\d+\\.jpg\\Q" + SUFFIX + "\\E"));
        byte[] jpeg = read(cover.replace(SUFFIX, ""));
        // A JPEG starts with FF D8, so these bytes show the cover was encoded as one.
        assertEquals(Arrays.asList((byte) 0xFF, (byte) 0xD8), Arrays.asList(jpeg[0], jpeg[1]));
    }

    @Test
    public void aVideoUploadErrorSendsProgressMinus2AndNoPost() throws Exception {
        media.add(true, "clip.mp4", VIDEO, 200);
        // With no server running, the upload fails.
        ReplacementServer.stop();
        chooseVideoAndSend();

        scripts(progress(-2));
        // Waits another half second so that a late onPost would appear before the exact list is
        // checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(progress(-1), progress(-3), progress(-2)), scriptsNow());
    }

    private static byte[] read(String url) throws IOException {
        // Reads a URL that the server returned.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
