/*
 * Checks the video player screen end to end under Robolectric. A video picked from the provided
 * MediaStore plays from its file path with MediaCodec decoding, pauses and resumes with the
 * activity, finishes on its back button and returns to its normal state once destroyed. A second
 * test starts the screen from the script call with a URL. It shows that the URL plays even when a
 * video_path extra is also present, and that a screen with neither source finishes as soon as it
 * is created.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.solnevik.dearIceBox.R;

import org.cocos2dx.javascript.dearbox.activity.VideoPlayActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player, opened on a picked video or from the script on a URL. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    private static ActivityController<VideoPlayActivity> open(Intent intent) {
        // setup runs create, start and resume; idling the main looper then runs the work the
        // activity posted, such as starting playback.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static StandardGSYVideoPlayer player(Activity activity) {
        return activity.findViewById(R.id.gs_video_player);
    }

    @Test
    public void aPickedVideoPlaysFollowsTheScreenAndIsReleasedOnLeaving() throws Exception {
        Activity app = Launcher.start();
        Uri uri = MediaRows.install().add(true, "clip.mp4", new byte[]{1, 2}, 1);
        // The player is started from the launched activity, so that activity's shadow holds the
        // intent to build the player from.
        VideoPlayActivity.start(app, uri);
        ActivityController<VideoPlayActivity> controller = open(shadowOf(app).getNextStartedActivity());
        StandardGSYVideoPlayer player = player(controller.get());
        // The content uri resolves to the file MediaRows wrote into the files folder.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir() + "/clip.mp4", player.getUrl());
        assertTrue(GSYVideoType.isMediaCodec());
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertFalse(controller.get().isFinishing());

        // Pausing the activity pauses playback, and resuming it plays again.
        controller.pause();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, player.getCurrentState());
        controller.resume();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        player.getBackButton().performClick();
        assertTrue(controller.get().isFinishing());
        // The player reports its normal state only after the full teardown, i.e. once it has been
        // released.
        controller.pause().stop().destroy();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());
    }

    @Test
    public void theScriptOpensAUrlWhichWinsOverAPathAndNoSourceClosesTheScreen() throws Exception {
        Activity app = Launcher.start();
        VideoPlayActivity.S2N_PlayVideo("http://127.0.0.1:9/v.mp4");
        // The path extra is added to the intent the script produced, to see which source wins.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("video_path", "/sdcard/local.mp4");
        ActivityController<VideoPlayActivity> controller = open(intent);
        assertEquals("http://127.0.0.1:9/v.mp4", player(controller.get()).getUrl());
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player(controller.get()).getCurrentState());
        assertFalse(controller.get().isFinishing());

        // Only create is needed, because the screen finishes at once when it has no source.
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)).create().get().isFinishing());
    }
}
