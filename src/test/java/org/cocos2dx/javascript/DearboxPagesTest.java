/*
 * Exercises the dearbox pages and helpers under Robolectric, with each test starting from the
 * launcher activity that setUp builds. The web page is launched through an intent recorded on the
 * game activity's shadow, then built from that intent and driven by inset dispatch and taps. The
 * test page and the static activity list in ActivityManager show that finishAllActivity finishes
 * the pages opened in the test but leaves the game running. The remaining tests call the image
 * engine, touch helpers, seek bar, debounce and value helpers directly, and read the results from
 * views, listener calls and return values.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.solnevik.dearIceBox.R;

import org.cocos2dx.javascript.dearbox.activity.TestActivity;
import org.cocos2dx.javascript.dearbox.activity.WebActivity;
import org.cocos2dx.javascript.dearbox.easyphotos.utils.Color.ColorUtils;
import org.cocos2dx.javascript.dearbox.easyphotos.utils.DoneUtil;
import org.cocos2dx.javascript.dearbox.engine.GlideEngine;
import org.cocos2dx.javascript.dearbox.util.ActivityManager;
import org.cocos2dx.javascript.dearbox.util.ClickUtil;
import org.cocos2dx.javascript.dearbox.util.MD5Util;
import org.cocos2dx.javascript.dearbox.util.NoFastClickUtils;
import org.cocos2dx.javascript.dearbox.util.TimeUtil;
import org.cocos2dx.javascript.dearbox.view.VideoSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web and test pages and the dearbox helpers, from the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DearboxPagesTest {

    /**
     * Launcher activity built fresh for each test; its shadow records the intents that pages are
     * launched with.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Pages that earlier tests left undestroyed are still counted.
        ReflectionHelpers.<List<?>>getStaticField(ActivityManager.class, "mActivityList").clear();
        game = Launcher.start();
    }

    @Test
    public void webActivityShowsTitleAndUrlUnderTheStatusBarAndBackClosesIt() {
        // The launch only records an intent on the game's shadow, and the next line builds the
        // page from that intent. getNextStartedActivity consumes it, so it can be read only once.
        // The URL is never fetched: only the last loaded URL is compared.
        WebActivity.launch(game, "Rules", "http://127.0.0.1:9/rules");
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        WebActivity web = page.get();
        assertEquals("Rules", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(com.umeng.R.id.webView);
        assertEquals("http://127.0.0.1:9/rules", shadowOf(view).getLastLoadedUrl());
        View root = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Insets of left 10, top 20, right 30 and bottom 40 are sent to the content root. The
        // expected padding of 0, 0, 30, 40 means the page pads only the right and bottom edges,
        // leaving the top under the status bar.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build());
        assertEquals(List.of(0, 0, 30, 40), List.of(root.getPaddingLeft(), root.getPaddingTop(),
                root.getPaddingRight(), root.getPaddingBottom()));
        // The running check is read again only after destroy, since the back tap only marks the
        // page finishing and leaves it alive until then.
        assertTrue(ActivityManager.getInstance().isAndroidActivityRunning());

        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
        page.destroy();
        assertFalse(ActivityManager.getInstance().isAndroidActivityRunning());
    }

    @Test
    public void testActivityShowsItsLayoutAndFinishAllClosesEveryPage() {
        // An empty title and about:blank are enough here, because this test needs only a second
        // page in ActivityManager's list.
        WebActivity.launch(game, "", "about:blank");
        Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // TestActivity is built directly, with no intent from the game; its content root is
        // expected to be a FrameLayout.
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        // Both pages opened in this test end up finishing, and the check on game shows that the
        // launcher activity is not finished by this call.
        ActivityManager.getInstance().finishAllActivity();
        assertTrue(web.isFinishing() && test.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void glideEngineLoadsPhotosGifsAndCachedBitmaps() throws Exception {
        // An 8x8 bitmap written as PNG gives the engine a real file Uri to decode.
        File png = new File(game.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File gif = new File(game.getCacheDir(), "g.gif");
        // The GIF bytes come from a Base64 literal decoded with flag 0, which is Base64.DEFAULT.
        Files.write(gif.toPath(), Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
        ImageView[] views = {new ImageView(game), new ImageView(game), new ImageView(game)};
        for (ImageView view : views) {
            // Fixed 16x16 layout params give Glide a target size, since these views are never
            // attached or laid out.
            view.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
        }
        GlideEngine engine = GlideEngine.getInstance();
        engine.loadPhoto(game, Uri.fromFile(png), views[0]);
        engine.loadGif(game, Uri.fromFile(gif), views[1]);
        engine.loadGifAsBitmap(game, Uri.fromFile(gif), views[2]);
        // getCacheBitmap hands back the Bitmap directly, so it is called on its own thread while
        // the loop below keeps idling the main looper.
        Future<Bitmap> cached = Executors.newSingleThreadExecutor().submit(() -> engine.getCacheBitmap(game, Uri.fromFile(png), 4, 4));
        // Polls at most 500 times with a 20 ms sleep each time, about 10 s in all. Each round
        // idles the main looper so that Glide's results reach the views. The loop stops once the
        // cached bitmap is ready and the last view has a drawable.
        for (int i = 0; i < 500 && !(cached.isDone() && views[2].getDrawable() != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cached.get());
        assertTrue(views[0].getDrawable() instanceof BitmapDrawable);
        // The same GIF file yields an animated GifDrawable through loadGif, but a BitmapDrawable
        // through loadGifAsBitmap.
        assertTrue(views[1].getDrawable() instanceof GifDrawable);
        assertTrue(views[2].getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void touchHelpersReportPressProgressAndFastClicks() throws Exception {
        View button = new View(game);
        boolean[] clicked = {false};
        ClickUtil.setOnClick(button, v -> clicked[0] = true);
        // The view is attached and the looper idled so that the 10x10 bounds exist and the touch
        // at 5,5 lands inside them.
        game.addContentView(button, new ViewGroup.LayoutParams(10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Press feedback dims the view to 0.6 alpha on down. Up restores 1, and after the looper
        // idles the click listener has run.
        assertEquals(0.6f, button.getAlpha(), 0.001);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, button.getAlpha(), 0.001);
        assertTrue(clicked[0]);

        VideoSeekBar bar = new VideoSeekBar(game, null);
        // With a total of 100 over a 200-pixel width, down at x=50 reports 25. A move to 500 is
        // clamped to 100 and a move to -10 is clamped to 0. Up reports dragDone, not a progress
        // value.
        bar.setTotalCount(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 30);
        List<Object> seen = new ArrayList<>();
        bar.setListener(new VideoSeekBar.OnProgressChangeListener() {
            public void progress(int progress) {
                seen.add(progress);
            }

            public void dragDone() {
                seen.add("done");
            }
        });
        for (float[] touch : new float[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 500},
                {MotionEvent.ACTION_MOVE, -10}, {MotionEvent.ACTION_UP, 0}}) {
            // Each row holds the action and x; y is fixed at 5, inside the 30-pixel height.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) touch[0], touch[1], 5, 0));
        }
        assertEquals(List.of(25, 100, 0, "done"), seen);

        // The debounce reads the wall clock: a tap counts again 3 s after the last one.
        NoFastClickUtils.isClickAllowed();
        // The first call's answer is ignored because the static time may hold a tap from another
        // test. It still records the time, which is why this second call is refused.
        assertFalse(NoFastClickUtils.isClickAllowed());
        // 3001 ms is one millisecond past the window.
        Thread.sleep(3001);
        assertTrue(NoFastClickUtils.isClickAllowed());
    }

    @Test
    public void valueHelpersAnswerColoursBadgesTimeAndSign() {
        // Pure white and pure black pass their checks; gray passes neither.
        assertTrue(ColorUtils.isWhiteColor(Color.WHITE) && ColorUtils.isBlackColor(Color.BLACK));
        assertFalse(ColorUtils.isWhiteColor(Color.GRAY) || ColorUtils.isBlackColor(Color.GRAY));
        assertEquals(R.drawable.shape_select_3, DoneUtil.getImageDoneId(3));
        assertEquals(R.drawable.shape_video_select, DoneUtil.getVideoDoneId());
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, since the value follows the clock.
        assertTrue(TimeUtil.getYearMonthDayHour(TimeUtil.YEAR_MONTH_DAY_HOUR).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // md5("b" + salt) has a byte below 0x10, kept as two digits
        assertEquals("25f304d946c99f5a3e6caa723cbb0b38", MD5Util.getMd5CodeByString("b"));
    }
}
